/*
 * Shows the detail screen for one panel item named by the "id" extra. If the item was not restored
 * from saved state, it is loaded through PanelBridge on a worker thread. The activity then
 * launches PanelNativePlayer's intent for the movie or a chosen episode. PanelDetailScreen reports
 * play, season and retry through the actions object. The busy, waiting and destroyed flags keep at
 * most one load and one launch in flight and drop results that arrive after teardown.
 */
package com.tordemex.adamantium.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/** Native panel detail screen that launches the native player. */
public final class PanelPlayerActivity extends androidx.appcompat.app.AppCompatActivity {
    /**
     * Request code that onActivityResult matches to know the native player has returned.
     */
    private static final int NATIVE_PLAYBACK = 43;

    private String id;
    private JSONObject item;
    /**
     * True while a load is in flight. It blocks a second fetch and any play request until the
     * result is applied.
     */
    private boolean busy;
    private boolean destroyed;
    /**
     * True from the player launch until its result arrives. It is also restored after recreation,
     * so a second launch cannot start meanwhile.
     */
    private boolean waiting;
    /**
     * -1 means no season has been chosen yet. The value is passed to the detail view and kept in
     * saved state.
     */
    private int season = -1;
    /**
     * Empty except during playMenu, which sets it only for the length of one synchronous
     * playSelected call.
     */
    private String menu = "";
    private final PanelDetailScreen.Actions actions =
            new PanelDetailScreen.Actions() {
        @Override public void play(JSONObject episode) { playSelected(episode); }
        @Override public void season(int value) { season = value; }
        @Override public void retry() { fetch(); }
    };

    @Override
    protected void onCreate(Bundle state) {
        if (state != null) {
            // Dropping the saved fragment state before super.onCreate stops AppCompatActivity from
            // recreating old fragments; the screen is rebuilt by render or fetch instead.
            state.remove("android:support:fragments");
        }
        super.onCreate(state);
        PanelNativeDetail.prepare(this);
        id = getIntent().getStringExtra("id");
        // Uses the same id pattern that PanelNativePlayer.intent enforces, so an id accepted here
        // is not later rejected there.
        if (id == null || !id.matches("[\\w.:-]{1,100}")) {
            failure("El contenido no está disponible.");
            return;
        }
        if (!PanelAccess.guardPlayback()) {
            finish();
            return;
        }
        // A restored item is rendered straight away, which avoids a new network request after
        // rotation or process recreation.
        if (state != null) {
            try {
                String stored = state.getString("panel_item");
                if (stored != null) {
                    item = new JSONObject(stored);
                }
            } catch (JSONException ignored) {
            }
            waiting = state.getBoolean("native_playing", false);
            season = state.getInt("selected_season", -1);
        }
        if (item != null) {
            render();
        } else {
            fetch();
        }
    }

    private void fetch() {
        // Returns early while a load is already running, so repeated retry taps start only one
        // request.
        if (busy || destroyed || isFinishing()) {
            return;
        }
        if (!PanelAccess.guardPlayback()) {
            return;
        }
        busy = true;
        PanelDetailScreen.message(this, "Cargando información…", false, actions);
        PanelBridge.worker.execute(new Runnable() {
            @Override public void run() {
                try {
                    // The id is URL-encoded before it goes into the query string.
                    String query = "item&id=" + URLEncoder.encode(id, "UTF-8");
                    final JSONObject data = PanelBridge.request(query, null, null);
                    PanelPlayerActivity.this.runOnUiThread(new Runnable() {
                        @Override public void run() {
                            // busy is cleared before the destroyed check, so a load that finishes
                            // late never leaves the flag stuck.
                            busy = false;
                            if (destroyed || isFinishing()) {
                                return;
                            }
                            if (!PanelAccess.guardPlayback()) {
                                return;
                            }
                            item = data;
                            render();
                        }
                    });
                } catch (Exception error) {
                    PanelPlayerActivity.this.runOnUiThread(new Runnable() {
                        @Override public void run() {
                            busy = false;
                            if (destroyed || isFinishing()) {
                                return;
                            }
                            // The failure message goes through actions, whose retry calls fetch
                            // again.
                            failure("No se pudo cargar la información. Revisa la conexión e inténtalo de nuevo.");
                        }
                    });
                }
            }
        });
    }

    private void render() {
        if (item != null && !destroyed && !isFinishing()) {
            PanelNativeDetail.show(this, item, season, actions);
        }
    }

    /**
     * The requested menu is copied into the intent extra inside playSelected, and resetting it
     * afterward keeps ordinary plays sending an empty menu.
     */
    void playMenu(JSONObject episode, String requestedMenu) {
        menu = requestedMenu;
        playSelected(episode);
        menu = "";
    }

    private void playSelected(JSONObject episode) {
        // Ignored while a launch is pending, a load is running, no item is loaded or the activity
        // is ending.
        if (waiting || busy || item == null || destroyed || isFinishing()) {
            return;
        }
        if (!PanelAccess.guardPlayback()) {
            return;
        }
        // With no episode, the item's own stream_url is played. Otherwise the episode's url is
        // played.
        String url = episode == null ? item.optString("stream_url")
                : episode.optString("url");
        String title = item.optString("title");
        if (episode != null) {
            // For example, title "X" and an episode with season 2 give "X · T2 " followed by the
            // episode title. A missing season counts as 1.
            title += " · T" + episode.optInt("season", 1) + " "
                    + PanelDetailData.episodeTitle(episode);
        }
        if (!PanelBridge.http(url)) {
            new AlertDialog.Builder(this)
                    .setMessage("Falta un enlace de video válido en el panel.")
                    .setPositiveButton("Aceptar", null).show();
            return;
        }
        try {
            PanelMyList.remember(this, item);
            PanelBridge.mark("vod", "adm_player");
            // waiting is set before the launch and cleared again in the catch below or in
            // onActivityResult.
            waiting = true;
            Intent intent = PanelNativePlayer.intent(this, id, url, title);
            intent.putExtra("adamantium_open_menu", menu);
            startActivityForResult(intent, NATIVE_PLAYBACK);
        } catch (RuntimeException error) {
            waiting = false;
            new AlertDialog.Builder(this).setMessage("No se pudo abrir el reproductor.")
                    .setPositiveButton("Aceptar", null).show();
        }
    }

    private void failure(String message) {
        if (!destroyed && !isFinishing()) {
            PanelDetailScreen.message(this, message, true, actions);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        // Keeping waiting here stops a recreated activity from starting a second player while the
        // first is still open.
        state.putBoolean("native_playing", waiting);
        state.putInt("selected_season", season);
        if (item != null) {
            state.putString("panel_item", item.toString());
        }
    }

    @Override
    protected void onActivityResult(int request, int result, Intent data) {
        super.onActivityResult(request, result, data);
        if (request == NATIVE_PLAYBACK) {
            // The pending launch is cleared even if the guard then fails, so play stays possible
            // once access is back.
            waiting = false;
            if (!PanelAccess.guardPlayback()) {
                return;
            }
            render();
        }
    }

    @Override
    protected void onDestroy() {
        // Set before super.onDestroy so worker callbacks that are still queued see it and drop
        // their results.
        destroyed = true;
        super.onDestroy();
    }
}
