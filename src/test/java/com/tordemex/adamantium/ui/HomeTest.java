/*
 * Walks from the login gate through the splash screen to the home activity and checks what the
 * Películas page and a detail screen show. Two stub servers run locally: one serves a panel
 * catalogue, the other serves the portal. The catalogue has two plain titles, one adult title and
 * an override that disables a portal entry. The tests assert which titles are merged in or left
 * out, the effect of a later refresh, and that a rejected catalogue keeps the earlier additions.
 * The portal base address passes through a system property that is set in setup and cleared after
 * each test.
 */
package com.tordemex.adamantium.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.main.ui.activity.HomeActivity;
import com.quavilio.brasiliptv.R;
import com.quavilio.brasiliptv.ui.activity.WelcomeActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import server.PortalServer;

/** From the start, through the gate, to the home screen that the panel decorates. */
@Config(qualifiers = "w960dp-h540dp-land")
public class HomeTest extends AppTest {
    /**
     * One test edits this object in place and then calls PanelBridge.refresh to change what the
     * panel shows.
     */
    private JSONObject catalog;
    private PortalServer portal;
    private ActivityController<HomeActivity> home;

    /**
     * Every row is enabled and shares the category "Estrenos del panel", so all of them fall into
     * one row of that name; the extra object carries flags such as adult.
     */
    private static JSONObject row(String id, String kind, String title, JSONObject extra) throws Exception {
        return new JSONObject().put("id", id).put("kind", kind).put("title", title).put("enabled", 1)
                .put("category", "Estrenos del panel").put("extra", extra);
    }

    @Before
    public void signInToHome() throws Exception {
        // The override has enabled set to 0 and points at a portal title by native_id; the first
        // test expects "Persecución" to be hidden as a result.
        JSONObject disabled = new JSONObject().put("id", "adm_off_1003").put("kind", "peliculas").put("enabled", 0)
                .put("extra", new JSONObject().put("native_id", "1003"));
        catalog = new JSONObject().put("revision", "r1").put("overrides", new JSONArray().put(disabled)).put("added", new JSONArray()
                .put(row("adm_movie_1", "peliculas", "El viaje", new JSONObject()))
                .put(row("adm_movie_2", "peliculas", "La tormenta", new JSONObject()))
                .put(row("adm_adult_1", "peliculas", "Solo adultos", new JSONObject().put("adult", true))));
        serve(catalog, account("ana", "clave123", true));
        portal = PortalServer.fromFolder(new File("stubs/server"));
        // start returns the base address, which the app reads through this property.
        System.setProperty("portal.api.base", portal.start());

        PanelLoginActivity gate = Robolectric.buildActivity(PanelLoginActivity.class).setup().get();
        ((EditText) PanelBridge.get(gate, "user")).setText("ana");
        ((EditText) PanelBridge.get(gate, "password")).setText("clave123");
        ((Button) PanelBridge.get(gate, "enter")).performClick();
        // The enter click completes asynchronously, so the next started intent is read only once
        // the gate is finishing.
        waitFor(gate::isFinishing);
        Intent welcome = shadowOf(gate).getNextStartedActivity();
        WelcomeActivity splash = Robolectric.buildActivity(WelcomeActivity.class, welcome).setup().get();
        // Advancing the main looper by 1.5 s lets the splash screen's pending work run before its
        // next intent is read.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        // Home is built only after the panel catalogue has loaded, so the first page render can
        // include the panel rows.
        waitFor(PanelBridge::loaded);
        home = Robolectric.buildActivity(HomeActivity.class, next).setup();
    }

    @After
    public void stopPortal() {
        portal.stop();
        System.clearProperty("portal.api.base");
    }

    /** Opens the Películas page and returns the texts its rows show once they pass the check. */
    private List<String> moviesPage(Predicate<List<String>> ready) {
        ViewPager2 pager = home.get().findViewById(R.id.mViewPager);
        pager.setCurrentItem(2, false);
        List<String> texts = new ArrayList<>();
        waitFor(() -> {
            // Clearing the list on each poll keeps stale texts from an earlier render from
            // satisfying the check.
            texts.clear();
            collect(home.get().getSupportFragmentManager().findFragmentByTag("f2").requireView(), texts);
            return ready.test(texts);
        });
        return texts;
    }

    @Test
    public void panelTitlesAreMergedIntoTheVodRows() throws Exception {
        // Rows load asynchronously; waiting for a panel title makes sure the merge has happened
        // before the asserts.
        List<String> shown = moviesPage(texts -> texts.contains("La tormenta"));
        assertTrue(shown.toString(), shown.contains("Noche de estreno"));
        assertTrue(shown.contains("Estrenos del panel"));
        assertTrue(shown.contains("El viaje"));
        assertTrue(shown.contains("Acción"));
        assertFalse("an adult title never shows", shown.contains("Solo adultos"));
        assertTrue(shown.contains("Rescate"));
        // The disabled portal title must be absent while the panel's own titles are present.
        assertFalse("a portal title the panel disables is gone", shown.contains("Persecución"));

        // The panel takes a title away and disables another: after the refresh both are gone.
        catalog.put("revision", "r2").put("added", new JSONArray()
                .put(row("adm_movie_1", "peliculas", "El viaje", new JSONObject()).put("enabled", 0)));
        // The edited catalogue now has revision r2 and only a disabled "El viaje", so "La
        // tormenta" is dropped and "El viaje" is disabled.
        PanelBridge.refresh();
        // Waits until the additions have one entry; the page is then polled until "La tormenta"
        // has left the rendered rows.
        waitFor(() -> PanelBridge.additions.length() == 1);
        shown = moviesPage(texts -> !texts.contains("La tormenta"));
        assertTrue(shown.toString(), shown.contains("Noche de estreno"));
        assertFalse(shown.toString(), shown.contains("La tormenta"));
        assertFalse(shown.contains("El viaje"));
        assertFalse(shown.contains("Persecución"));
    }

    @Test
    public void relatedRowHasNeitherCopiesNorAdultTitles() {
        // The detail screen is opened for "El viaje"; its related row must list neither that same
        // title nor the adult one.
        PanelPlayerActivity detail = Robolectric.buildActivity(PanelPlayerActivity.class,
                new Intent(home.get(), PanelPlayerActivity.class).putExtra("id", "adm_movie_1")).setup().get();
        List<String> related = new ArrayList<>();
        waitFor(() -> {
            related.clear();
            if (detail.findViewById(R.id.mGridRelated) != null) collect(detail.findViewById(R.id.mGridRelated), related);
            // Blank labels are removed so that empty views in the grid do not end the wait early.
            related.removeIf(String::isEmpty);
            return !related.isEmpty();
        });
        assertEquals(Arrays.asList("La tormenta"), related);
    }

    @Test
    public void rejectedCatalogueKeepsTheLastOne() throws Exception {
        JSONArray before = PanelBridge.additions;
        // A row of kind "musica" makes the whole catalogue rejected, as does an empty revision in
        // the second call; both calls return false.
        assertFalse(PanelBridge.publish(new JSONObject().put("revision", "r2").put("overrides", new JSONArray())
                .put("added", new JSONArray().put(new JSONObject().put("id", "adm_x").put("kind", "musica")))));
        assertFalse(PanelBridge.publish(new JSONObject().put("revision", "").put("overrides", new JSONArray())
                .put("added", new JSONArray())));
        // The identity check proves the additions array was not replaced, not just that it has
        // equal content.
        assertTrue(before == PanelBridge.additions);
        assertTrue(moviesPage(texts -> texts.contains("La tormenta")).contains("El viaje"));
    }

    @Test
    public void expiryIsShownBesideSearch() {
        LinearLayout bar = home.get().findViewById(R.id.mSearchAndFilter);
        waitFor(() -> bar.getChildAt(0) instanceof TextView && ((TextView) bar.getChildAt(0)).getText().toString().startsWith("Expira: "));
        // The expected text comes from the same fixed instant, formatted with a Spanish pattern in
        // the test's default time zone, so the assert holds in any zone.
        String date = new SimpleDateFormat("dd/MM/yy HH:mm", new Locale("es")).format(new Date(1893456000000L));
        assertEquals("Expira: " + date, ((TextView) bar.getChildAt(0)).getText().toString());
    }

    /**
     * Depth-first walk that skips invisible views together with their children, so hidden rows
     * never count as shown.
     */
    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
