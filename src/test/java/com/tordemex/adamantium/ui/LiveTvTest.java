/*
 * Exercises the TV page with a portal stub and a panel catalogue of three channels. The first is a
 * plain stream with a backup source, the second a DASH stream with clear-key DRM, and the third an
 * adult channel. Setup signs in through the gate and splash screen and waits for the channel list.
 * A shadow media-player listener records every platform player, so tests can read what each player
 * opened and can inject errors into it. The tests cover listing and playback, retries across
 * sources, the DRM path, the PIN-gated adult column, favourites set from the menu key and from Mis
 * favoritos, and the error codes the presenter passes on.
 */
package com.tordemex.adamantium.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.favorite.FavoriteManager;
import app.portal.LiveChannelPresenter;

import com.main.live.LivePlayerFragment;
import com.main.ui.activity.HomeActivity;
import com.mine.ui.activity.PersonalActivity;
import com.quavilio.brasiliptv.R;
import com.request.result.GetLiveDataResult;
import com.quavilio.brasiliptv.ui.activity.WelcomeActivity;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import server.PortalServer;
import view.LiveChannelView;

/** The TV page: portal and panel channels, the preview player, its recovery and the adult column. */
@Config(qualifiers = "w960dp-h540dp-land")
public class LiveTvTest extends AppTest {
    /**
     * The main stream of "Panel Noticias"; the retry test expects the first retry to reopen it and
     * the next one to use BACKUP.
     */
    private static final String STREAM = "https://cdn.panel.example/noticias/live.ts";
    /**
     * Listed under extra.sources of that channel, so it is the next source tried after the main
     * stream fails twice.
     */
    private static final String BACKUP = "https://backup.panel.example/noticias/live.ts";
    /**
     * Players are appended in creation order, so the last entry is the one most recently asked to
     * open a stream and the size counts how many were created.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    private PortalServer portal;
    private ActivityController<HomeActivity> home;

    /**
     * Every channel row has kind "canales" and is enabled; the extra object carries backup
     * sources, a playback block or the adult flag.
     */
    private static JSONObject channel(String id, String title, String url, JSONObject extra) throws Exception {
        return new JSONObject().put("id", id).put("kind", "canales").put("title", title).put("enabled", 1)
                .put("stream_url", url).put("extra", extra);
    }

    @Before
    public void signInToTheTvPage() throws Exception {
        // Of the three panel channels, the first has a backup source, the second a DASH playback
        // block with a clearkey scheme, and the third is marked adult and must stay off the normal
        // list.
        serve(emptyCatalog().put("added", new JSONArray()
                .put(channel("adm_ch_noticias", "Panel Noticias", STREAM, new JSONObject().put("sources", new JSONArray().put(BACKUP))))
                .put(channel("adm_ch_cine", "Panel Cine HD", "https://cdn.panel.example/cine/manifest.mpd", new JSONObject()
                        .put("playback", new JSONObject().put("format", "dash").put("drm", new JSONObject().put("scheme", "clearkey")
                                .put("clearkeys", new JSONObject().put("0123456789abcdef0123456789abcdef", "fedcba9876543210fedcba9876543210"))))))
                .put(channel("adm_ch_xxx", "Panel XXX", "https://cdn.panel.example/xxx/live.ts", new JSONObject().put("adult", true)))),
                account("ana", "clave123", true));
        portal = PortalServer.fromFolder(new File("stubs/server"));
        System.setProperty("portal.api.base", portal.start());
        // Streams "play" for an hour under Robolectric; every player the app makes is kept here.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3_600_000, 0));
        // The create listener runs for each platform player the app builds, which lets the tests
        // count recreations after errors.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));

        PanelLoginActivity gate = Robolectric.buildActivity(PanelLoginActivity.class).setup().get();
        ((EditText) PanelBridge.get(gate, "user")).setText("ana");
        ((EditText) PanelBridge.get(gate, "password")).setText("clave123");
        ((Button) PanelBridge.get(gate, "enter")).performClick();
        waitFor(gate::isFinishing);
        WelcomeActivity splash = Robolectric.buildActivity(WelcomeActivity.class, shadowOf(gate).getNextStartedActivity()).setup().get();
        // 1.5 s of looper time lets the splash screen reach its next intent, as in the home tests.
        idle(1500);
        Intent next = shadowOf(splash).getNextStartedActivity();
        waitFor(PanelBridge::loaded);
        home = Robolectric.buildActivity(HomeActivity.class, next).setup();
        // Waiting for a portal channel means the list adapter is filled before any test reads
        // names or clicks rows.
        waitFor(() -> names().contains("Noticias 24"));
    }

    @After
    public void stopPortal() {
        portal.stop();
        System.clearProperty("portal.api.base");
    }

    /**
     * Advances the main looper's clock, running posted and delayed tasks that fall due within that
     * time.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private ListView list() {
        return home.get().findViewById(R.id.mLvChannelList);
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        // Names come from the adapter items in position order, so an index in this list is also
        // the row position used by click, menu and marked.
        for (int i = 0; i < list().getAdapter().getCount(); i++) names.add(PanelBridge.first(list().getAdapter().getItem(i), "name"));
        return names;
    }

    private void click(String name) {
        // The name must be listed, because its index here becomes the clicked row position.
        int position = names().indexOf(name);
        list().performItemClick(list(), position, position);
    }

    private LivePlayerFragment player() {
        // The preview fragment is reached through the home's liveManager field and then that
        // object's player field.
        return (LivePlayerFragment) PanelBridge.get(PanelBridge.get(home.get(), "liveManager"), "player");
    }

    /** The stream the last player was asked to open. */
    private DataSource opened() {
        // Needs at least one recorded player; tests where creation happens later first wait for
        // the list to be non-empty.
        return shadowOf(players.get(players.size() - 1)).getDataSource();
    }

    @Test
    public void tvPageListsPortalAndPanelChannelsAndPlaysTheClickedOne() {
        // "Cine Noche" is restricted at the portal and "Panel XXX" adult in the panel: neither is listed.
        assertEquals(Arrays.asList("Deportes Uno", "Noticias 24", "Panel Cine HD", "Panel Noticias"), names());

        click("Noticias 24");
        assertEquals(DataSource.toDataSource("https://live.portal.example/301/index.m3u8"), opened());
        assertEquals("Noticias 24", ((TextView) home.get().findViewById(R.id.mTvChannel)).getText().toString());
        // The "from" field of the recovery program tells a portal channel ("portal") from a direct
        // panel channel.
        assertEquals("portal", PanelBridge.string(player().recoveryProgram(), "from"));

        click("Panel Noticias");
        assertEquals(DataSource.toDataSource(STREAM), opened());
        assertEquals("adamantium-panel-direct", PanelBridge.string(player().recoveryProgram(), "from"));
        assertEquals("adm_ch_noticias", PanelBridge.string(player().recoveryProgram(), "name"));
    }

    @Test
    public void failedPanelChannelIsReopenedFromItsSourcesInTurn() {
        click("Panel Noticias");
        // The fragment gets its surface and 3 s pass; since each stream reports an hour's length,
        // no second player may appear.
        player().surfaceCreated(((SurfaceView) player().getView()).getHolder());
        idle(3000);
        assertEquals("playing, it is left alone", 1, players.size());

        // The first error is followed by an immediate reopen, so 600 ms is enough for the second
        // player to exist.
        shadowOf(players.get(0)).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        idle(600);
        assertEquals("the first retry is immediate, from the first source", 2, players.size());
        assertEquals(DataSource.toDataSource(STREAM), opened());

        shadowOf(players.get(1)).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        idle(600);
        // The second error waits longer: after 600 ms there are still two players, and once
        // another 1000 ms have passed (1600 ms in all) a third opens the backup.
        assertEquals("the second waits a second", 2, players.size());
        idle(1000);
        assertEquals(3, players.size());
        assertEquals(DataSource.toDataSource(BACKUP), opened());
    }

    @Test
    public void drmRowPlaysThroughExoPlayer() {
        click("Panel Cine HD");
        assertTrue(player().recoveryPlayer() instanceof PanelExoPlayback);
        // State 1 is read as preparing, and no platform MediaPlayer is created for the DRM
        // channel.
        assertEquals("preparing", 1, player().recoveryState());
        assertTrue("no platform player", players.isEmpty());
        // Stopping releases the DRM playback so that it does not outlive the test.
        player().stop();
    }

    private void enterAdultLive() {
        // The adult button is set in a static field once the TV page builds it, so the code polls
        // until that field is non-null.
        waitFor(() -> PanelAdultUi.adultButton != null);
        PanelAdultUi.adultButton.performClick();
        AlertDialog pin = ShadowAlertDialog.getLatestAlertDialog();
        List<EditText> fields = new ArrayList<>();
        collect(pin.getWindow().getDecorView(), fields);
        // The dialog's first two text fields both receive the same PIN before it is confirmed.
        fields.get(0).setText("4321");
        fields.get(1).setText("4321");
        pin.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // The panel loads the adult column through the presenter and plays its first channel.
        waitFor(() -> {
            // Each poll advances the looper by 100 ms, so the presenter's posted loads and the
            // list refresh can run.
            idle(100);
            return names().contains("Canal Rojo");
        });
    }

    @Test
    public void adultColumnOpensWithThePinAndIsBlockedOnceLocked() {
        enterAdultLive();
        // The adult column holds the portal channel that is restricted on the normal list and the
        // panel's adult channel.
        assertEquals(Arrays.asList("Canal Rojo", "Cine Noche", "Noche Privada", "Panel XXX"), names());
        waitFor(() -> !players.isEmpty());
        // Which channel plays first is not pinned down; any of the four column codes is accepted.
        assertTrue(Arrays.asList("401", "303", "402", "adm_ch_xxx").contains(PanelBridge.string(player().recoveryProgram(), "name")));

        // After locking, clicking an adult channel must create no player and leave the fragment
        // unarmed.
        PanelAdultUi.lock();
        int before = players.size();
        click("Canal Rojo");
        assertEquals("an adult channel does not play without the PIN", before, players.size());
        assertFalse(player().armed);
    }

    @Test
    public void pinDialogOpensAgainOnceTheHomeUnderItIsRecreated() {
        waitFor(() -> PanelAdultUi.adultButton != null);
        PanelAdultUi.adultButton.performClick();
        AlertDialog left = ShadowAlertDialog.getLatestAlertDialog();
        // Recreating the home leaves the old dialog behind; opening the adult mode again must show
        // a new dialog instance, not reuse the stale one.
        home.recreate();
        enterAdultLive();
        assertNotSame(left, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void menuInTheAdultLiveModeMarksPanelAndPortalFavourites() throws Exception {
        enterAdultLive();
        waitFor(() -> !players.isEmpty());
        // The menu key toggles the selected row's favourite. The panel channel is stored in local
        // preferences, while the portal channel is sent to the portal, which the next lines
        // confirm through its favorites endpoint.
        menu("Panel XXX");
        assertTrue(PanelDetailPreferences.favorite(home.get(), "adm_ch_xxx"));
        assertTrue(marked("Panel XXX"));
        menu("Canal Rojo");
        waitFor(() -> marked("Canal Rojo"));
        assertTrue(new String(new URL(System.getProperty("portal.api.base") + "favorites").openStream().readAllBytes(), "UTF-8")
                .contains("\"contentId\":\"401\""));
        // A second menu press on the same row removes the portal favourite and clears the mark.
        menu("Canal Rojo");
        waitFor(() -> !marked("Canal Rojo"));
        assertFalse(FavoriteManager.instance.isFavorite("401"));
        // Locks again at the end, because the adult state is reached through static PanelAdultUi
        // members.
        PanelAdultUi.lock();
    }

    @Test
    public void channelFavouriteOpenedFromMisFavoritosPlaysOnThePreview() {
        // The favourite is put straight into preferences, so Mis favoritos has exactly one tile to
        // open.
        PanelDetailPreferences.favorite(home.get(), PanelMyList.item("adm_ch_noticias"));
        home.get().findViewById(R.id.mIvPersonal).performClick();
        PersonalActivity personal = Robolectric.buildActivity(PersonalActivity.class, shadowOf(home.get()).getNextStartedActivity()).setup().get();
        find(personal.findViewById(R.id.mMenu), "Mis favoritos").performClick();
        ViewGroup grid = personal.findViewById(R.id.mGridView);
        waitFor(() -> find(grid, "Panel Noticias") != null);
        // The grid holds a single favourite, so child 0 is "Panel Noticias".
        grid.getChildAt(0).performClick();
        assertTrue(personal.isFinishing());
        waitFor(() -> !players.isEmpty());
        assertEquals(DataSource.toDataSource(STREAM), opened());
        // Opening a panel favourite switches the list to the panel channels and shows the chosen
        // name as the current channel.
        assertEquals(Arrays.asList("Panel Cine HD", "Panel Noticias"), names());
        assertEquals("Panel Noticias", ((TextView) home.get().findViewById(R.id.mTvChannel)).getText().toString());
        // Playing from favourites also writes a history key for that channel.
        assertTrue("marked watched", PanelDetailPreferences.prefs(home.get()).contains("history:adm_ch_noticias"));
    }

    /** Portal favourites for these channel codes, shown by the TV page of a new HomeActivity. */
    private void favouriteChannels(String... codes) throws Exception {
        for (String code : codes) {
            HttpURLConnection add = (HttpURLConnection) new URL(System.getProperty("portal.api.base") + "favorites/add").openConnection();
            add.setDoOutput(true);
            add.getOutputStream().write(new JSONObject().put("contentId", code).put("type", "live").toString().getBytes("UTF-8"));
            assertEquals(200, add.getResponseCode());
        }
        home.pause().stop().destroy();
        home = Robolectric.buildActivity(HomeActivity.class).setup();
        waitFor(() -> names().contains("Noticias 24") && marked("Noticias 24"));
    }

    /** Mis favoritos, opened from the TV page, with its grid loaded. */
    private ActivityController<PersonalActivity> misFavoritos() {
        home.get().findViewById(R.id.mIvPersonal).performClick();
        ActivityController<PersonalActivity> personal = Robolectric.buildActivity(PersonalActivity.class,
                shadowOf(home.get()).getNextStartedActivity()).setup();
        find(personal.get().findViewById(R.id.mMenu), "Mis favoritos").performClick();
        // The grid counts as loaded once "Noticias 24" appears, so this helper assumes that
        // channel was favourited.
        waitFor(() -> find(personal.get().findViewById(R.id.mGridView), "Noticias 24") != null);
        return personal;
    }

    @Test
    public void channelFavouriteDeletedInMisFavoritosLosesItsMark() throws Exception {
        favouriteChannels("301", "302");
        assertTrue(marked("Deportes Uno"));
        ActivityController<PersonalActivity> personal = misFavoritos();
        ViewGroup grid = personal.get().findViewById(R.id.mGridView);
        // Edit mode relabels the tiles as "Borrar: <name>"; clicking a tile in this mode deletes
        // that favourite.
        personal.get().findViewById(R.id.mEditLayout).performClick();
        waitFor(() -> find(grid, "Borrar: Noticias 24") != null);
        View tile = find(grid, "Borrar: Noticias 24");
        while (tile.getParent() != grid) tile = (View) tile.getParent();
        // The loop climbs from the label to the grid's direct child, the tile itself, and that
        // tile is what gets clicked.
        tile.performClick();
        waitFor(() -> find(grid, "Borrar: Noticias 24") == null);
        // Tearing down Mis favoritos returns to the same home, whose marks must update without
        // being rebuilt.
        personal.pause().stop().destroy();

        // Back on the same TV page, the deleted channel has lost its mark and the other keeps it.
        waitFor(() -> !marked("Noticias 24"));
        assertTrue(marked("Deportes Uno"));
    }

    @Test
    public void borrarTodoInMisFavoritosKeepsTheAdultFavourite() throws Exception {
        favouriteChannels("301", "401");
        ActivityController<PersonalActivity> personal = misFavoritos();
        personal.get().findViewById(R.id.mDeleteLayout).performClick();
        // The delete-all confirmation is accepted by finding its "Aceptar" button under the
        // dialog's root view.
        find(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message).getRootView(), "Aceptar").performClick();
        waitFor(() -> personal.get().findViewById(R.id.mTextNoRecords).getVisibility() == View.VISIBLE);
        personal.pause().stop().destroy();

        waitFor(() -> !marked("Noticias 24"));
        // Deleting all favourites removes the portal channel's mark, but the adult favourite
        // stays, as shown by its mark inside the adult column.
        assertTrue(FavoriteManager.instance.isFavorite("401"));
        enterAdultLive();
        assertTrue(marked("Canal Rojo"));
        PanelAdultUi.lock();
    }

    private void menu(String name) {
        list().requestFocus();
        // The row is selected on the focused list, and then a MENU key down and up pair is sent to
        // it.
        list().setSelection(names().indexOf(name));
        list().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        list().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
    }

    /** Whether the row of that name shows its favourite mark. */
    private boolean marked(String name) {
        // Builds a fresh row view from the adapter instead of reading an on-screen child, so rows
        // that are not laid out can also be checked.
        View row = list().getAdapter().getView(names().indexOf(name), null, list());
        return row.findViewById(R.id.mTvChannelFav).getVisibility() == View.VISIBLE;
    }

    /**
     * Depth-first search that returns the first TextView whose text matches exactly, or null; the
     * loop condition also covers views that are not groups.
     */
    private static View find(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void portalErrorsReachTheView() throws Exception {
        // This server has live data only for type 5, and that data holds an empty channel list.
        PortalServer errors = new PortalServer(new JSONObject().put("live", new JSONObject()
                .put("5", new JSONObject().put("dataVersion", "1").put("channelList", new JSONArray()))));
        System.setProperty("portal.api.base", errors.start());
        List<String> seen = new ArrayList<>();
        LiveChannelPresenter presenter = new LiveChannelPresenter(new LiveChannelView() {
            @Override public View getLoadingView() {
                return null;
            }

            @Override public void onLiveDataLoaded(GetLiveDataResult result, int type) {
                seen.add(type + ":loaded");
            }

            @Override public void onLiveDataError(String code, int type) {
                seen.add(type + ":" + code);
            }
        });
        // Both loads run at once; since callbacks may arrive in either order, the checks use
        // contains.
        presenter.loadChannels(9, "", false);
        presenter.loadChannels(5, "", false);
        waitFor(() -> seen.size() == 2);
        errors.stop();
        assertTrue(seen.toString(), seen.contains("9:404"));
        // Type 9 has no data and yields code 404; type 5 returns an empty list and yields the code
        // "portal100023".
        assertTrue("code 0 without data", seen.contains("5:portal100023"));
    }

    /**
     * Unlike the text collector in the home tests, this one gathers EditText fields and does not
     * skip invisible views.
     */
    private static void collect(View view, List<EditText> out) {
        if (view instanceof EditText) out.add((EditText) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
