/*
 * Builds the explicit intent that opens a panel VOD item in the app's LocalPlayActivity, and gives
 * that activity the checks it calls while playing. The intent carries a marker extra plus a
 * content id and title. marked() recognizes such launches from the activity's own intent, so
 * allow, mediaPath, title and ready treat them differently from ordinary local playback.
 * PanelPlayerActivity builds the intent and may add a menu request, which ready() consumes once.
 */
package com.tordemex.adamantium.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;

/** Launches panel VOD in the native player and guards its playback. */
public final class PanelNativePlayer {
    /**
     * Extra key that only intent() sets to true; marked() also requires a well-formed content id
     * before it trusts the flag.
     */
    private static final String MARK = "adamantium_native_vod";

    private PanelNativePlayer() {
    }

    /**
     * The id must be 1 to 100 word characters, dots, colons or hyphens, and the url must pass
     * PanelBridge.http, or an IllegalArgumentException is thrown; PanelPlayerActivity catches it
     * as a RuntimeException and shows an error dialog. A null title is stored as an empty string.
     */
    static Intent intent(Context context, String id, String url, String title) {
        if (id == null || !id.matches("[\\w.:-]{1,100}") || !PanelBridge.http(url)) {
            throw new IllegalArgumentException("Contenido inválido");
        }
        Intent intent = new Intent();
        // Pairing the class name with the caller's context targets an activity inside this same
        // app package.
        intent.setClassName(context, "com.download.activity.LocalPlayActivity");
        intent.setData(Uri.parse(url));
        intent.putExtra(MARK, true);
        intent.putExtra("adamantium_explicit_play", true);
        intent.putExtra("adamantium_content_id", id);
        intent.putExtra("adamantium_title", title == null ? "" : title);
        return PanelContinue.decorate(intent);
    }

    /**
     * An intent that carries the mark but has a missing or malformed id counts as unmarked, so it
     * falls back to ordinary local-file behavior.
     */
    private static boolean marked(Activity activity) {
        if (activity == null || activity.getIntent() == null) {
            return false;
        }
        Intent intent = activity.getIntent();
        String id = intent.getStringExtra("adamantium_content_id");
        return intent.getBooleanExtra(MARK, false) && id != null
                && id.matches("[\\w.:-]{1,100}");
    }

    /**
     * Every launch needs the adult-content check. Marked panel launches also need
     * PanelAccess.guardPlayback.
     */
    public static boolean allow(Activity activity) {
        boolean base = PanelAdultUi.playbackAllowed(activity);
        return base && (!marked(activity) || PanelAccess.guardPlayback());
    }

    /**
     * An empty string means nothing may play. Marked launches return the full http URL, and only
     * while the guard passes. Unmarked ones return just the URI path, as for a local file.
     */
    public static String mediaPath(Activity activity, Uri uri) {
        if (!PanelAdultUi.playbackAllowed(activity) || uri == null) {
            return "";
        }
        if (marked(activity)) {
            return PanelAccess.guardPlayback() && PanelBridge.http(uri.toString())
                    ? uri.toString() : "";
        }
        return uri.getPath();
    }

    /**
     * The panel title replaces the fallback only for marked launches with a non-empty title extra.
     */
    public static String title(Activity activity, String fallback) {
        if (!marked(activity)) {
            return fallback;
        }
        String title = activity.getIntent().getStringExtra("adamantium_title");
        return title == null || title.length() == 0 ? fallback : title;
    }

    /**
     * PanelContinue.ready runs for every launch. My-list handling and the optional menu run only
     * for marked launches, and only the values "audio" and "quality" open anything.
     */
    public static void ready(final Activity activity) {
        PanelContinue.ready(activity);
        if (!marked(activity)) {
            return;
        }
        PanelMyList.ready(activity);
        final String menu = activity.getIntent().getStringExtra("adamantium_open_menu");
        if (!"audio".equals(menu) && !"quality".equals(menu)) {
            return;
        }
        // Removing the extra before posting means a later call to ready() on the same intent does
        // not open the menu a second time.
        activity.getIntent().removeExtra("adamantium_open_menu");
        final View root = activity.getWindow().getDecorView();
        root.post(new Runnable() {
            // The same Runnable instance is reposted, so this counter carries over between audio
            // retries.
            private int attempts;

            @Override
            public void run() {
                // Each run, including each delayed retry, stops if the activity is finishing or
                // access was revoked since the post.
                if (activity.isFinishing() || !PanelAccess.isAllowed()) {
                    return;
                }
                try {
                    if ("audio".equals(menu)) {
                        Object loaded = PanelBridge.get(activity, "tracksLoaded");
                        // Retries every 250 ms up to 40 times (about 10 s). After that it calls showAudioDialog
                        // anyway.
                        if (!Boolean.TRUE.equals(loaded) && attempts++ < 40) {
                            root.postDelayed(this, 250);
                            return;
                        }
                        PanelNativeUi.call(activity, "showAudioDialog", new Class[]{int.class}, 0);
                        return;
                    }
                    // Any value other than "audio" reaches here as "quality". It does not retry:
                    // if the view's media player is not available yet, it returns without a
                    // dialog.
                    Object player = PanelNativeUi.call(
                            PanelNativeUi.view(activity, "mIvvPlayer"), "getMediaPlayer");
                    if (player == null) {
                        return;
                    }
                    Class<?> media = Class.forName("tv.danmaku.ijk.media.player.IMediaPlayer");
                    int width = ((Number) media.getMethod("getVideoWidth").invoke(player)).intValue();
                    int height = ((Number) media.getMethod("getVideoHeight").invoke(player)).intValue();
                    // For example, 1920 and 1080 give "1920 × 1080". If either dimension is 0 or
                    // below, the not-yet-available text is shown.
                    String resolution = width > 0 && height > 0
                            ? width + " × " + height
                            : "Información de video aún no disponible";
                    new AlertDialog.Builder(activity)
                            .setTitle("Resolución")
                            .setMessage(resolution +
                                    "\n\nLa resolución depende del enlace configurado en el panel. Los enlaces adaptativos pueden cambiarla durante la reproducción.")
                            .setPositiveButton("Aceptar", null)
                            .show();
                } catch (Exception error) {
                    // Reflection or dialog errors are only logged, so a missing method does not
                    // throw out of a posted UI-thread runnable.
                    Log.w("PanelNativePlayer", "No se pudo abrir la opción del reproductor", error);
                }
            }
        });
    }
}
