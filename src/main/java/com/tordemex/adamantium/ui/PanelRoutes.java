/*
 * Redirects intents aimed at certain activities to panel screens. Category screens with a known
 * column code go to PanelCategoryActivity. Details or local-play screens for a panel VOD id go to
 * PanelPlayerActivity. PanelContinue gets the first chance to rewrite, and any intent not matched
 * is returned unchanged.
 */
package com.tordemex.adamantium.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

public final class PanelRoutes {
    /**
     * Reads the content id from either of two extras, preferring "extra_content_id". Returns ""
     * when neither is set, so callers never see null.
     */
    static String id(Intent intent) {
        String value = intent.getStringExtra("extra_content_id");
        if (value == null) value = intent.getStringExtra("adamantium_content_id");
        return value == null ? "" : value;
    }

    /**
     * A catalog entry with this id decides: any kind other than "canales" counts as VOD. Only ids
     * missing from PanelBridge.additions fall back to the "adm_" prefix test, so "adm_5" listed
     * with kind "canales" is not VOD.
     */
    static boolean panelVod(String id) {
        if (id.length() == 0) return false;
        for (int i = 0; i < PanelBridge.additions.length(); i++) {
            JSONObject item = PanelBridge.additions.optJSONObject(i);
            if (item == null || !id.equals(item.optString("id"))) continue;
            return !"canales".equals(item.optString("kind"));
        }
        return id.startsWith("adm_");
    }

    public static Intent rewrite(Context context, Intent intent) {
        Intent panel = PanelContinue.rewrite(context, intent);
        if (panel != null) return panel;
        if (intent == null || intent.getComponent() == null) return intent;
        String target = intent.getComponent().getClassName();
        if (target.equals("com.vod.ui.activity.VodCategoryActivity")
                || target.equals("com.vod.ui.activity.KidsCategoryActivity")) {
            String key = intent.getStringExtra("extra_column_code");
            if (PanelCategoryData.isKey(key)) {
                Intent panelCategory = new Intent(context, PanelCategoryActivity.class);
                panelCategory.putExtra("category", key);
                // Starting an activity from a context that is not an Activity needs
                // FLAG_ACTIVITY_NEW_TASK.
                if (!(context instanceof Activity)) {
                    panelCategory.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                return panelCategory;
            }
        }
        if (target.equals("com.vod.ui.activity.VodDetailsActivity")
                || target.equals("com.download.activity.LocalPlayActivity")) {
            // An intent flagged as explicit play passes through, so it is not turned back into the
            // panel player.
            if (intent.getBooleanExtra("adamantium_explicit_play", false)) {
                return intent;
            }
            String id = id(intent);
            if (!panelVod(id)) return intent;
            Intent player = new Intent(context, PanelPlayerActivity.class);
            player.putExtra("id", id);
            if (!(context instanceof Activity)) {
                player.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            return player;
        }
        return intent;
    }
}
