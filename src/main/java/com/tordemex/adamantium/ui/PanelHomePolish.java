/*
 * Restyles and rewires views of a host activity that are found by resource name. attach() first
 * calls bottom(), which hides one button in the bottom row and relinks focus. It then gives the
 * seek field and the notification bar icons a translucent backing, resizes the clock and relabels
 * the records entry. channelName() picks a display name for a channel object. notificationClick()
 * sends a click on the records icon to PanelContinue.
 */
package com.tordemex.adamantium.ui;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.WeakHashMap;

import org.json.JSONObject;

public final class PanelHomePolish {
    /**
     * ARGB colour with alpha 0xb3, about 70% opaque.
     */
    private static final int BLUE = 0xb30b2742;
    /**
     * Weak keys remember which views already have the backing, without keeping those views alive.
     * This stops repeated attach() calls from stacking another layer.
     */
    private static final WeakHashMap<View, Boolean> styled = new WeakHashMap<View, Boolean>();

    static int id(Context c, String n) {
        // getIdentifier returns 0 when no id has that name.
        return c.getResources().getIdentifier(n, "id", c.getPackageName());
    }

    static int dp(Context c, int v) {
        // Rounds to the nearest pixel. At density 1.33, 15 becomes 19.95 + 0.5 = 20.45, which
        // truncates to 20.
        return (int) (v * c.getResources().getDisplayMetrics().density + .5f);
    }

    private static void backing(View v) {
        if (v == null || styled.containsKey(v)) return;
        Drawable existing = v.getBackground();
        ColorDrawable blue = new ColorDrawable(BLUE);
        // The blue layer is listed first, so it is drawn underneath the existing background.
        Drawable next = existing == null ? blue : new LayerDrawable(new Drawable[] {
                blue, existing });
        v.setBackgroundDrawable(next);
        styled.put(v, Boolean.TRUE);
    }

    public static void attach(Activity a, TextView seek) {
        bottom(a);
        backing(seek);
        if (seek != null) seek.setPadding(dp(a, 8), 0, dp(a, 8), 0);
        View s = a.findViewById(id(a, "mNotificationBar"));
        if (s == null) return;
        String[] ids = new String[] { "mIvSearch", "mIvFilter", "mImgRecords",
                "mIvPersonal", "mImgMessage", "mImgWifi", "mImgEthernet",
                "mTextTime" };
        // mTextTime is in this list too, so the clock gets the backing before it is resized below.
        for (String value : ids) backing(s.findViewById(id(a, value)));
        View time = s.findViewById(id(a, "mTextTime"));
        if (time != null) {
            time.setPadding(dp(a, 8), 0, dp(a, 8), 0);
            ViewGroup.LayoutParams p = time.getLayoutParams();
            // Changes the layout only when the height differs, so repeated calls do not request a
            // new layout each time.
            if (p.height != dp(a, 40)) {
                p.height = dp(a, 40);
                if (p instanceof ViewGroup.MarginLayoutParams) {
                    ((ViewGroup.MarginLayoutParams) p).topMargin = dp(a, 15);
                }
                time.setLayoutParams(p);
            }
        }
        if (s.findViewById(id(a, "mTextRecords")) instanceof TextView) {
            ((TextView) s.findViewById(id(a, "mTextRecords")))
                    .setText("Seguir viendo");
        }
        View records = s.findViewById(id(a, "mImgRecords"));
        if (records != null) records.setContentDescription("Seguir viendo");
    }

    public static void bottom(Activity a) {
        View row = a.findViewById(id(a, "mLlFastBtn"));
        // Does nothing unless the row exists and is a ViewGroup.
        if (!(row instanceof ViewGroup)) return;
        View minus = row.findViewById(id(a, "mIvAllColumn"));
        View fav = row.findViewById(id(a, "mIvFav"));
        View search = row.findViewById(id(a, "mIvSearch"));
        if (minus != null) {
            // The hidden button is also made unfocusable and unclickable, so D-pad navigation
            // cannot land on it.
            minus.setVisibility(View.GONE);
            minus.setFocusable(false);
            minus.setClickable(false);
        }
        if (fav != null) {
            ViewGroup.LayoutParams p = fav.getLayoutParams();
            if (p instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams m = (ViewGroup.MarginLayoutParams) p;
                if (m.leftMargin != 0) {
                    m.leftMargin = 0;
                    fav.setLayoutParams(p);
                }
            }
            // With the left neighbour gone, the focus links are set so that fav sits between
            // mGridTab and search, and the border view moves down to fav.
            fav.setNextFocusLeftId(id(a, "mGridTab"));
            if (search != null) fav.setNextFocusRightId(search.getId());
        }
        if (search != null && fav != null) {
            search.setNextFocusLeftId(fav.getId());
        }
        View border = a.findViewById(id(a, "mFocusBorderView"));
        if (border != null && fav != null) {
            border.setNextFocusDownId(fav.getId());
        }
    }

    public static String channelName(Object g, String safe) {
        // Precedence: a catalog title for the code, then one for "live:" plus the code, then the
        // real name if adult content is unlocked and the object is adult, then the given safe
        // name, and finally PanelBridge.first.
        String code = PanelBridge.string(g, "channelCode");
        JSONObject m = PanelAdultCatalog.item(code);
        if (m == null) m = PanelAdultCatalog.item("live:" + code);
        if (m != null && !m.optString("title").trim().isEmpty()) {
            return m.optString("title");
        }
        String real = PanelBridge.string(g, "name");
        if (PanelAdultUi.unlocked() && PanelAdultCatalog.adultObject(g)
                && !real.trim().isEmpty()) return real;
        if (safe != null && !safe.trim().isEmpty()) return safe;
        return PanelBridge.first(g, "name", "alias", "channelCode");
    }

    static Activity activity(Context c) {
        // Unwraps at most 12 ContextWrapper levels. It stops early on a non-wrapper or on a
        // wrapper whose base context is itself, and then returns null.
        for (int steps = 0; steps < 12 && c != null; steps++) {
            if (c instanceof Activity) return (Activity) c;
            if (!(c instanceof ContextWrapper)) break;
            Context next = ((ContextWrapper) c).getBaseContext();
            if (next == c) break;
            c = next;
        }
        return null;
    }

    public static boolean notificationClick(View v) {
        if (v != null && v.getId() == id(v.getContext(), "mImgRecords")) {
            Activity a = activity(v.getContext());
            if (a != null) PanelContinue.openSection(a);
            // Returns true for the records icon even when no activity is found, so the click still
            // counts as handled.
            return true;
        }
        return false;
    }
}
