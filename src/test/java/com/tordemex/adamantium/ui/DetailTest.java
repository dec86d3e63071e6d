/*
 * Drives the app through Robolectric from panel sign-in to the home screen, then walks each
 * scenario through real activity intents: panel and portal detail screens, the player, continue
 * watching, category grids, downloads and the error paths. signInToHome builds the panel catalog,
 * starts a local PortalServer and registers media durations before any screen opens, because the
 * screens read both as they start; stopPortal undoes the server and the system property
 * afterwards. The view helpers search the visible view tree and poll with the main looper
 * advanced, so asynchronous loads and playback progress are seen without real waiting.
 */
package com.tordemex.adamantium.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import app.download.DownloadManager;
import app.download.DownloadTask;

import com.download.activity.LocalPlayActivity;
import com.download.view.IjkVideoView;
import com.lzy.okgo.model.Progress;
import com.main.ui.activity.HomeActivity;
import com.quavilio.brasiliptv.R;
import com.quavilio.brasiliptv.ui.activity.WelcomeActivity;
import com.sun.net.httpserver.HttpServer;
import com.vod.ui.activity.VodCategoryActivity;
import com.vod.ui.activity.VodDetailsActivity;

import app.download.DownloadRepository;

import init.AppInitializer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import server.PortalServer;

/** From the home screen to a title's detail, its player, continue watching and its category. */
@Config(qualifiers = "w960dp-h540dp-land")
public class DetailTest extends AppTest {
    /**
     * Matches the address episode(1, 1, ...) builds, so it names the series' first episode in both
     * the catalog and the media-player registrations.
     */
    private static final String SERIES_1X1 = "http://127.0.0.1/vod/serie-1x1.mp4";
    /**
     * Kept as a field so detailErrorPaths can add a row after sign-in and expect the panel to
     * answer with it on retry.
     */
    private JSONObject catalog;
    private PortalServer portal;
    private HomeActivity home;

    /**
     * Every row is enabled and sits in the same category; an empty url gives a title with no
     * playable link, as "Sin enlace" relies on.
     */
    private static JSONObject row(String id, String kind, String title, String url) throws Exception {
        return new JSONObject().put("id", id).put("kind", kind).put("title", title).put("enabled", 1)
                .put("category", "Estrenos del panel").put("stream_url", url);
    }

    /**
     * The address follows the season-x-episode pattern, so season 0 episode 1 yields the special's
     * address used in specialsKeepTheirOwnResumePoint.
     */
    private static JSONObject episode(int season, int number, String title) throws Exception {
        return new JSONObject().put("season", season).put("episode", number).put("title", title)
                .put("url", "http://127.0.0.1/vod/serie-" + season + "x" + number + ".mp4");
    }

    /**
     * Order matters: the catalog is served, the portal started and its base address set, and media
     * registered before the login screen is built, since each later screen reads them as it
     * starts.
     */
    @Before
    public void signInToHome() throws Exception {
        // An override with enabled 0 for native id 1004; portalMoreTileOpensTheColumnTitles checks
        // that a title the panel disables stays off the grid.
        JSONObject disabled = new JSONObject().put("id", "adm_off_1004").put("kind", "peliculas").put("enabled", 0)
                .put("extra", new JSONObject().put("native_id", "1004"));
        // Three added titles: a series with four episodes over seasons 1, 2 and 0 (a special), a
        // movie with a link and a movie without one.
        catalog = new JSONObject().put("revision", "r1").put("overrides", new JSONArray().put(disabled)).put("added", new JSONArray()
                .put(row("adm_serie_1", "series", "La serie del panel", "").put("episodes", new JSONArray()
                        .put(episode(1, 1, "Piloto")).put(episode(1, 2, "Regreso")).put(episode(2, 1, "Nueva era"))
                        .put(episode(0, 1, "Especial de Navidad"))))
                .put(row("adm_movie_1", "peliculas", "El viaje", "http://127.0.0.1/vod/el-viaje.mp4"))
                .put(row("adm_movie_2", "peliculas", "Sin enlace", "")));
        serve(catalog, account("ana", "clave123", true));
        portal = PortalServer.fromFolder(new File("stubs/server"));
        // start() returns the base address the app reads from this property; stopPortal clears it
        // so the next test sets its own.
        System.setProperty("portal.api.base", portal.start());
        for (String url : new String[] {SERIES_1X1, "http://127.0.0.1/vod/la-casa-1.mp4",
                "http://127.0.0.1/vod/la-casa-2.mp4"}) {
            // Each stream is 600000 ms long and ready 100 ms after prepare, so the 30 s of
            // playback in continueWatchingResumesWherePlaybackStopped ends well before the end of
            // the video.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(600000, 100));
        }

        PanelLoginActivity gate = Robolectric.buildActivity(PanelLoginActivity.class).setup().get();
        ((EditText) PanelBridge.get(gate, "user")).setText("ana");
        ((EditText) PanelBridge.get(gate, "password")).setText("clave123");
        ((Button) PanelBridge.get(gate, "enter")).performClick();
        // The next started activity is only read once the login screen has finished, which is when
        // it has started the splash.
        waitFor(gate::isFinishing);
        WelcomeActivity splash = Robolectric.buildActivity(WelcomeActivity.class,
                shadowOf(gate).getNextStartedActivity()).setup().get();
        // Runs the splash's delayed work so it has started the following screen before that intent
        // is read.
        idle(1500);
        Intent next = shadowOf(splash).getNextStartedActivity();
        waitFor(PanelBridge::loaded);
        // Home is built only after PanelBridge reports loaded, so its pages can show panel titles.
        home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
    }

    @After
    public void stopPortal() {
        portal.stop();
        System.clearProperty("portal.api.base");
    }

    /**
     * Moves the main looper's clock forward, running every task posted to come due in that span.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Depth-first search in child order; an invisible or gone view is skipped with its whole
     * subtree, so hidden pages and collapsed rows never match.
     */
    private static View find(View view, Predicate<View> test) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (test.test(view)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), test);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static Predicate<View> text(String value) {
        // Exact match on the shown text, so a header such as a count label must be given in full.
        return view -> view instanceof TextView && ((TextView) view).getText().toString().equals(value);
    }

    /** The view showing this text on the screen, once it shows. */
    private static View shown(Activity screen, String value) {
        // A one-element array lets the polling lambda hand the found view back out.
        View[] found = new View[1];
        waitFor(() -> (found[0] = find(screen.getWindow().getDecorView(), text(value))) != null);
        return found[0];
    }

    /** Clicks the view, or the nearest one around it that takes clicks (a grid's whole tile). */
    private static void click(View view) {
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
    }

    /** Opens a home page and returns its tile that shows this title. */
    private View homeTile(int page, String title) {
        ((ViewPager2) home.findViewById(R.id.mViewPager)).setCurrentItem(page, false);
        // Switching without smooth scrolling shows the page at once, so the tile can be searched
        // on it straight away.
        return shown(home, title);
    }

    /** Opens the screen the last one started, checking it is of this type. */
    private <T extends Activity> ActivityController<T> open(Activity from, Class<T> type) {
        // Consumes the recorded intent, so a second call from the same screen sees the one started
        // after it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup() runs create, start and resume; the 200 ms idle then lets work those steps post
        // run before the caller looks at the screen.
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        idle(200);
        return screen;
    }

    private <T extends Activity> T next(Activity from, Class<T> type) {
        return open(from, type).get();
    }

    private static IjkVideoView video(Activity player) {
        return player.findViewById(R.id.mIvvPlayer);
    }

    /** The player in the window of a portal title's detail screen. */
    private static IjkVideoView window(VodDetailsActivity detail) {
        // Reaches the player through the screen's playerController field, since the detail screen
        // has no view id for it.
        return (IjkVideoView) PanelBridge.get(PanelBridge.get(detail, "playerController"), "videoView");
    }

    /** Waits until the portal's play address has come and the stream plays. */
    private static void playing(IjkVideoView video) {
        waitFor(() -> {
            // Advancing the looper on each poll is what lets the play address arrive and playback
            // start while waiting.
            idle(50);
            return video.getMediaPlayer() != null && video.getMediaPlayer().isPlaying();
        });
    }

    /** Presses Menu on the screen and sends the report it opens; returns the title the panel server got. */
    private String report(FragmentActivity screen) throws Exception {
        // Only the key-down event is sent; the screen opens the form on it.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        idle(100);
        // The dialog fragment's root view carries the form holder as its tag.
        PanelFeedback.Form form = (PanelFeedback.Form) ((DialogFragment) screen.getSupportFragmentManager()
                .findFragmentByTag("feedback")).requireView().getTag();
        // Picks the first listed problem so the form has a choice before it is sent.
        form.problem.getChildAt(0).performClick();
        form.submit.performClick();
        waitFor(() -> !form.sending);
        JSONArray reports = server.reports();
        // The newest report is the last one the panel server stored.
        return reports.getJSONObject(reports.length() - 1).getString("content_title");
    }

    @Test
    public void panelTitleShowsItsEpisodesAndPlaysTheChosenOne() throws Exception {
        // Page 3 of home holds the panel series tile.
        homeTile(3, "La serie del panel").performClick();
        PanelPlayerActivity detail = next(home, PanelPlayerActivity.class);
        shown(detail, "La serie del panel");
        shown(detail, "Temporada 1");
        shown(detail, "E1 · Piloto");
        shown(detail, "E2 · Regreso");

        detail.findViewById(R.id.mLayoutFullscreen).performClick();
        // Peeking leaves the intent recorded, so next() below can still consume it.
        Intent play = shadowOf(detail).peekNextStartedActivityForResult().intent;
        assertEquals(SERIES_1X1, play.getDataString());
        LocalPlayActivity player = next(detail, LocalPlayActivity.class);
        // The player title joins the series, season, episode number and episode title.
        assertEquals("La serie del panel · T1 E1 · Piloto", ((TextView) player.findViewById(R.id.mTvTitle)).getText().toString());
        idle(5000);
        // After 5000 ms of looper time minus the 100 ms preparation, the position is expected to
        // be at least 4000 ms.
        assertTrue(video(player).getMediaPlayer().isPlaying());
        assertTrue(video(player).getCurrentPosition() >= 4000);
        assertEquals("La serie del panel · T1 E1 · Piloto", report(player));

        // Another season: the picker lists both, and the chosen one's episodes replace the first's.
        detail.findViewById(R.id.llSeanson).performClick();
        // Item index 1 is expected to be season 2, whose episodes then replace season 1's.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shown(detail, "Temporada 2");
        shown(detail, "E1 · Nueva era");
    }

    @Test
    public void specialsKeepTheirOwnResumePoint() {
        // A season 0 special gets resume key episode:0:1, apart from episode:1:1, so its position
        // never overwrites the first episode's.
        Intent special = PanelNativePlayer.intent(home, "adm_serie_1", "http://127.0.0.1/vod/serie-0x1.mp4", "");
        Intent first = PanelNativePlayer.intent(home, "adm_serie_1", SERIES_1X1, "");
        assertEquals("episode:0:1", special.getStringExtra("adamantium_resume_episode"));
        assertEquals("episode:1:1", first.getStringExtra("adamantium_resume_episode"));
    }

    @Test
    public void continueWatchingResumesWherePlaybackStopped() {
        homeTile(3, "La serie del panel").performClick();
        PanelPlayerActivity detail = next(home, PanelPlayerActivity.class);
        shown(detail, "E1 · Piloto");
        detail.findViewById(R.id.mLayoutFullscreen).performClick();
        ActivityController<LocalPlayActivity> player = open(detail, LocalPlayActivity.class);
        // 30 s of looper time plays into the 600 s stream; the position read after it is the point
        // to resume from.
        idle(30000);
        int watched = video(player.get()).getCurrentPosition();
        // Taking the player through pause, stop and destroy is when the watched position is saved.
        player.pause().stop().destroy();

        home.findViewById(R.id.mImgRecords).performClick();
        Activity section = next(home, PanelCategoryActivity.class);
        // The header counts one entry, the series just watched.
        shown(section, "Seguir viendo  (1)");
        click(shown(section, "La serie del panel"));
        LocalPlayActivity resumed = next(section, LocalPlayActivity.class);
        assertEquals(SERIES_1X1, resumed.getIntent().getDataString());
        // Resuming is expected to start at or after the saved position, never from zero.
        assertTrue(video(resumed).getCurrentPosition() >= watched);
    }

    @Test
    public void portalTitleResumesItsEpisodeFromContinueWatching() {
        homeTile(3, "La casa").performClick();
        ActivityController<VodDetailsActivity> detail = open(home, VodDetailsActivity.class);
        // Choosing this episode starts it in the detail screen's own window player.
        shown(detail.get(), "El sótano").performClick();
        playing(window(detail.get()));
        idle(20000);
        int watched = window(detail.get()).getCurrentPosition();
        // After 20 s of play the position is expected past 15 s, so a restart from zero would
        // show.
        assertTrue(watched > 15000);
        detail.pause().stop().destroy();
        home.findViewById(R.id.mImgRecords).performClick();
        Activity section = next(home, PanelCategoryActivity.class);
        click(shown(section, "La casa"));
        VodDetailsActivity resumed = next(section, VodDetailsActivity.class);
        playing(window(resumed));
        // The resumed detail is expected to select episode index 1, the one watched.
        assertEquals(1, PanelBridge.get(resumed, "selectedEpisode"));
        assertTrue(window(resumed).getCurrentPosition() >= watched);
    }

    @Test
    public void portalDetailReportsItsTitleAndOpensASimilarOne() throws Exception {
        // Page 2 of home holds the portal titles.
        homeTile(2, "Rescate").performClick();
        VodDetailsActivity detail = next(home, VodDetailsActivity.class);
        shown(detail, "Un equipo de rescate cruza la selva.");
        assertEquals("Rescate", report(detail));
        click(shown(detail, "Persecución"));
        VodDetailsActivity other = next(detail, VodDetailsActivity.class);
        // The similar title opens a detail whose controller loads content id 1003.
        assertEquals("1003", PanelBridge.get(PanelBridge.get(other, "playerController"), "contentId"));
    }

    @Test
    public void portalTitleDownloadsPlaysItsFileAndIsRestoredAfterARestart() throws Exception {
        // 40000 zero bytes; the file on disk is compared with them byte for byte.
        byte[] video = new byte[40000];
        // Port 0 lets the system pick a free loopback port, read back below to build the play
        // address.
        HttpServer files = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        files.createContext("/rescate.mp4", exchange -> {
            exchange.sendResponseHeaders(200, video.length);
            exchange.getResponseBody().write(video);
            exchange.close();
        });
        files.start();
        JSONObject data = new JSONObject(new String(Files.readAllBytes(new File("stubs/server/portal.json").toPath()), "UTF-8"));
        // Points title 1002's play address at the local file server instead of the one in the
        // portal data.
        data.getJSONObject("play").put("1002", "http://127.0.0.1:" + files.getAddress().getPort() + "/rescate.mp4");
        // The running portal is replaced, and its new base address set, so the app reads the
        // changed data.
        portal.stop();
        portal = new PortalServer(data);
        System.setProperty("portal.api.base", portal.start());
        try {
            homeTile(2, "Rescate").performClick();
            VodDetailsActivity detail = next(home, VodDetailsActivity.class);
            shown(detail, "Un equipo de rescate cruza la selva.");
            click(shown(detail, "Descargar"));
            View decor = detail.getWindow().getDecorView();
            // The download runs on while the looper advances; the button label change marks it
            // finished.
            waitFor(() -> {
                idle(100);
                return find(decor, text("Ver descarga")) != null;
            });
            DownloadTask task = DownloadManager.getInstance().getTask("1002");
            assertArrayEquals(video, Files.readAllBytes(new File(task.progress.filePath).toPath()));
            // The downloaded file needs its own media entry before the player can prepare it.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(task.progress.filePath), new ShadowMediaPlayer.MediaInfo(60000, 100));
            click(find(decor, text("Ver descarga")));
            LocalPlayActivity player = next(detail, LocalPlayActivity.class);
            // The player gets the local file path, not the remote address.
            assertEquals(task.progress.filePath, player.getIntent().getData().getPath());
            playing(video(player));

            // The next start finds the download interrupted: it is restored and fetched again.
            task.progress.status = Progress.LOADING;
            // Storing LOADING, deleting the file and clearing the in-memory tasks make the next
            // start see an interrupted download with nothing kept.
            DownloadRepository.getInstance().updateAll(Collections.singletonList(task.progress));
            new File(task.progress.filePath).delete();
            DownloadManager.getInstance().getTaskMap().clear();
            AppInitializer.init(home.getApplication());
            // Done only when the file is whole again and the task is marked finished.
            waitFor(() -> new File(task.progress.filePath).length() == video.length
                    && DownloadManager.getInstance().getTask("1002").progress.status == Progress.FINISH);
        } finally {
            // Stops the file server with no delay even when an assertion fails.
            files.stop(0);
        }
    }

    @Test
    public void moreTileOpensThePanelCategoryWithItsTitles() {
        View title = homeTile(2, "El viaje");
        View row = title;
        while (!(row instanceof RecyclerView)) row = (View) row.getParent();
        find(row, view -> view.getId() == R.id.mHorizonMore).performClick();
        PanelCategoryActivity category = next(home, PanelCategoryActivity.class);
        // The header count is expected to drop from 2 to 1 once the search text narrows the list
        // to one match.
        shown(category, "Estrenos del panel  (2)");
        shown(category, "El viaje");
        shown(category, "Sin enlace");
        ((EditText) find(category.getWindow().getDecorView(), view -> view instanceof EditText)).setText("viaje");
        shown(category, "Estrenos del panel  (1)");
    }

    @Test
    public void portalMoreTileOpensTheColumnTitles() {
        View row = homeTile(2, "Persecución");
        while (!(row instanceof RecyclerView)) row = (View) row.getParent();
        find(row, view -> view.getId() == R.id.mHorizonMore).performClick();
        VodCategoryActivity category = next(home, VodCategoryActivity.class);
        shown(category, "Acción");
        View rescate = shown(category, "Rescate");
        // With the adult section locked, a restricted title and one the panel disables stay off the grid.
        assertNull(find(category.getWindow().getDecorView(), text("Solo de noche")));
        assertNull(find(category.getWindow().getDecorView(), text("Fuga en el puerto")));
        click(rescate);
        shown(next(category, VodDetailsActivity.class), "Un equipo de rescate cruza la selva.");
    }

    @Test
    public void detailErrorPaths() throws Exception {
        // An id the panel does not know: its not_found answer shows the retry message.
        Intent missing = new Intent(home, PanelPlayerActivity.class).putExtra("id", "adm_nuevo");
        // The screen is built directly from an intent with an unknown id, not from a tile.
        PanelPlayerActivity detail = Robolectric.buildActivity(PanelPlayerActivity.class, missing).setup().get();
        View retry = shown(detail, "REINTENTAR");
        shown(detail, "No se pudo cargar la información. Revisa la conexión e inténtalo de nuevo.");
        // Once the panel has it, retrying shows it.
        catalog.getJSONArray("added").put(row("adm_nuevo", "peliculas", "Recién llegada", "http://127.0.0.1/vod/nueva.mp4"));
        retry.performClick();
        shown(detail, "Recién llegada");

        // A title without a valid video link does not open the player.
        homeTile(2, "Sin enlace").performClick();
        PanelPlayerActivity broken = next(home, PanelPlayerActivity.class);
        shown(broken, "Sin enlace");
        broken.findViewById(R.id.mLayoutFullscreen).performClick();
        assertEquals("Falta un enlace de video válido en el panel.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The alert is shown instead of starting the player, so no activity was recorded.
        assertNull(shadowOf(broken).getNextStartedActivity());
    }
}
