/*
 * Drives search end to end under Robolectric on a 960×540 landscape screen. Each test starts a
 * PortalServer on a loopback port, points the app at it through the portal.api.base property, and
 * signs in with a panel catalogue of one movie. It then opens SearchActivity from the home screen
 * and types queries, submitting them the way the keyboard's search key does. card and waitForState
 * poll with waitFor until the grid or the state line settles. stopPortal stops the server and
 * clears the property and PanelSearchDiagnostics' start time, so no test sees another's portal or
 * search.
 */
package com.tordemex.adamantium.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.leanback.widget.VerticalGridView;

import com.main.ui.activity.HomeActivity;
import com.quavilio.brasiliptv.R;
import com.vod.ui.activity.VodDetailsActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import search.SearchActivity;
import server.PortalServer;

/** Search from the home screen: the portal's results merged with the panel's titles. */
@Config(qualifiers = "w960dp-h540dp-land")
public class SearchTest extends AppTest {
    private PortalServer portal;
    private SearchActivity screen;

    /** Signs in with a panel title "El viaje", presses the home screen's top search button. */
    private void openSearch(PortalServer server) throws Exception {
        // Kept in a field so stopPortal can stop the server even when an assertion below fails.
        portal = server;
        // start binds a free port and returns the base URL, which the app reads from this
        // property.
        System.setProperty("portal.api.base", portal.start());
        serve(new JSONObject().put("revision", "r1").put("overrides", new JSONArray()).put("added", new JSONArray()
                .put(new JSONObject().put("id", "adm_movie_1").put("kind", "peliculas").put("title", "El viaje")
                        .put("enabled", 1))), account("ana", "clave123", true));
        assertTrue(login("ana", "clave123"));
        waitFor(PanelBridge::loaded);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The fast-button bar's search button must start SearchActivity; only the started class is
        // checked here.
        home.findViewById(R.id.mLlFastBtn).findViewById(R.id.mIvSearch).performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // getNextStartedActivity consumed the first intent, so the screen is built from the intent
        // of this second button, in the notification bar.
        home.findViewById(R.id.mNotificationBar).findViewById(R.id.mIvSearch).performClick();
        screen = Robolectric.buildActivity(SearchActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    private void search(String text) {
        EditText input = screen.findViewById(R.id.mEtSearch);
        input.setText(text);
        // Sending IME_ACTION_SEARCH runs the search as the keyboard's search key would, rather
        // than on each typed character.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private VerticalGridView grid() {
        return screen.findViewById(R.id.mGridResults);
    }

    /** The card showing this name, once the grid shows it. */
    private View card(String name) {
        // A one-element array lets the lambda record the match, since a local variable it captures
        // must stay effectively final.
        View[] found = new View[1];
        waitFor(() -> {
            // Only the children the grid has laid out are scanned, so a card further down is found
            // only once it is shown; with several matches, the last one wins.
            for (int i = 0; i < grid().getChildCount(); i++) {
                TextView text = grid().getChildAt(i).findViewById(R.id.mTextName);
                if (text.getText().toString().equals(name)) found[0] = grid().getChildAt(i);
            }
            return found[0] != null;
        });
        return found[0];
    }

    private String waitForState() {
        TextView state = screen.findViewById(R.id.mTvSearchState);
        // Buscando… is the in-progress text, so the wait ends only on the final message.
        waitFor(() -> state.getVisibility() == View.VISIBLE && !state.getText().toString().equals("Buscando…"));
        return state.getText().toString();
    }

    @After
    public void stopPortal() throws Exception {
        if (portal != null) portal.stop();
        System.clearProperty("portal.api.base");
        // The next test is a new process: no search is under way.
        Field started = PanelSearchDiagnostics.class.getDeclaredField("started");
        started.setAccessible(true);
        started.set(null, 0L);
    }

    @Test
    public void panelAndPortalTitlesAreFoundAndOpened() throws Exception {
        openSearch(PortalServer.fromFolder(new File("stubs/server")));
        search("viaje");
        card("Viaje al centro de la Tierra");
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid().getChildCount(); i++) {
            names.add(((TextView) grid().getChildAt(i).findViewById(R.id.mTextName)).getText().toString());
        }
        // The panel's own title comes before the portal's matches.
        assertEquals("the panel's title first", "[El viaje, El viaje de Chihiro, Viaje al centro de la Tierra]", names.toString());

        card("El viaje").performClick();
        Intent player = shadowOf(screen).getNextStartedActivity();
        // A panel title opens the panel player with the panel's id, while a portal title opens
        // VodDetailsActivity with the portal content id.
        assertEquals(PanelPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("adm_movie_1", player.getStringExtra("id"));
        card("El viaje de Chihiro").performClick();
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(VodDetailsActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("3001", detail.getStringExtra("extra_content_id"));
    }

    @Test
    public void portalRefusalShowsTheErrorAndTheSameTextCanBeRetried() throws Exception {
        openSearch(new PortalServer(new JSONObject().put("assets", new JSONArray()
                .put(new JSONObject().put("contentId", "3004").put("name", "Rescate").put("type", "1")))) {
            private int calls;

            @Override
            protected JSONObject search(String keyword, int page, int size) throws JSONException {
                // The first call answers only returnCode 100500, with no data, and every later
                // call searches the assets normally.
                return ++calls == 1 ? new JSONObject().put("returnCode", "100500") : super.search(keyword, page, size);
            }
        });
        search("rescate");
        // The state line shows the portal's code after the word portal.
        assertEquals("No se pudo completar la búsqueda (portal100500)", waitForState());
        // The same text is searched again, so a repeated query must still reach the portal instead
        // of being skipped.
        search("rescate");
        card("Rescate");
        // Once results are shown, the state line is hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.mTvSearchState).getVisibility());
    }

    @Test
    public void lastRowLoadsTheNextPageAndNothingFoundIsSaid() throws Exception {
        JSONArray assets = new JSONArray();
        // Thirty titles, Capítulo 1 to Capítulo 30; the search below finds all of them because
        // PortalServer matches with accents and case removed.
        for (int i = 1; i <= 30; i++) assets.put(new JSONObject().put("contentId", "50" + i).put("name", "Capítulo " + i));
        openSearch(new PortalServer(new JSONObject().put("assets", assets)));
        search("capitulo");
        card("Capítulo 1");
        // Only 25 of the 30 matches arrive at first, so the first page holds 25 and the second
        // page the remaining 5.
        assertEquals(25, grid().getAdapter().getItemCount());
        // Selecting index 24, the last loaded item, asks for the next page, which takes the count
        // from 25 to 30.
        grid().setSelectedPosition(24);
        waitFor(() -> grid().getAdapter().getItemCount() == 30);
        card("Capítulo 30");

        search("nada");
        assertEquals("No se encontraron resultados", waitForState());
        // A search without matches empties the grid of the previous 30 items as well as showing
        // the message.
        assertEquals(0, grid().getAdapter().getItemCount());
    }

    @Test
    public void loginScreenAfterASearchLeavesAReportShownOnce() throws Exception {
        openSearch(PortalServer.fromFolder(new File("stubs/server")));
        search("viaje");
        card("El viaje de Chihiro");
        Robolectric.buildActivity(PanelLoginActivity.class).setup();
        // Advancing the main looper 900 ms of virtual time lets the login screen show its delayed
        // report dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertTrue(shadowOf(dialog).getMessage().toString().contains("pantalla de login después de buscar"));
        // The negative button discards the report, which empties the stored report text.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals("", PanelSearchDiagnostics.prefs.getString("report", ""));

        // Resetting the shadow's record means getLatestAlertDialog can only return a dialog opened
        // after this point.
        ShadowAlertDialog.reset();
        Robolectric.buildActivity(SearchActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertNull("a discarded report is not shown again", ShadowAlertDialog.getLatestAlertDialog());
    }
}
