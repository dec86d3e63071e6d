/*
 * Runs the detail screen of one VOD title. onCreate reads the content id from the id extra or from
 * the list bean, builds the player controller and starts two portal requests: one for the detail
 * and one for similar titles. When the detail arrives, show binds the texts and episodes,
 * refreshes the download button and starts playback. The selected episode index feeds every
 * derived value (programme id, name, download task and player fields), so it is clamped before
 * use. All requests share one composite disposable, released in onDestroy; the player stops in
 * onStop and plays again in onRestart.
 */
package com.vod.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.download.DownloadManager;
import app.download.DownloadTask;
import app.feedback.FeedbackDialogFragment;

import com.download.activity.LocalPlayActivity;
import com.download.bean.DownloadModel;
import com.lzy.okgo.model.Progress;
import com.request.result.AssetData;
import com.request.result.AssetList;
import com.request.result.SimpleProgram;
import com.titan.ranger.bean.Program;
import com.tordemex.adamantium.ui.PanelAccess;
import com.tordemex.adamantium.ui.PanelAdultCatalog;
import com.tordemex.adamantium.ui.PanelContinue;
import com.vod.R;
import com.vod.player.VodPlayerController;
import com.vod.view.DetailInfoView;
import com.vod.view.DetailScrollView;
import com.vod.view.EpisodeSelectionView;

import io.reactivex.disposables.CompositeDisposable;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;

import portal.PortalHelper;

/**
 * The detail screen of a VOD title, named by its content id (or its list bean): the title's texts
 * and episodes, with the chosen programme playing in the screen's window, its download, and the
 * titles like it.
 */
public class VodDetailsActivity extends AppCompatActivity {
    public static final String EXTRA_VOD_BEAN = "extra_vod_bean";
    /**
     * Built in onCreate before any request starts, so show, play, onStop and onRestart use it
     * without a null check.
     */
    VodPlayerController playerController;
    /** The programme playing. */
    Program program;
    /** Position of the chosen episode in the title's episodes. */
    int selectedEpisode;
    /**
     * Null until the detail request succeeds; download, play and onKeyDown test it before reading
     * episodes or names.
     */
    private AssetData asset;
    /**
     * Every portal subscription goes here, so onDestroy disposes them all together.
     */
    private final CompositeDisposable requests = new CompositeDisposable();
    /** The download button's text follows the chosen programme's download, refreshed while it runs. */
    private final Runnable downloadState = new Runnable() {
        @Override
        public void run() {
            // Looks the task up by the chosen programme's id, which is the same tag that download
            // gives a new task.
            DownloadTask task = DownloadManager.getInstance().getTask(programme());
            int status = task == null ? Progress.NONE : task.progress.status;
            TextView text = findViewById(R.id.mTextDownload);
            // Any pending refresh is dropped first, so repeated runs keep a single 500 ms poll on
            // the text view.
            text.removeCallbacks(this);
            if (status == Progress.WAITING || status == Progress.LOADING) {
                long total = task.progress.totalSize;
                // Integer percent: 30 MB of 120 MB gives 3000 / 120 = 25 %. A total of 0 shows 0
                // instead of dividing by zero.
                text.setText("Descargando " + (total > 0 ? task.progress.currentSize * 100 / total : 0) + " %");
                text.postDelayed(this, 500);
            } else {
                // A missing task offers a download, a finished one its playback, an error a retry,
                // and any other status a resume.
                text.setText(task == null ? "Descargar" : status == Progress.FINISH ? "Ver descarga"
                        : status == Progress.ERROR ? "Reintentar descarga" : "Reanudar descarga");
            }
        }
    };

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.activity_voddetails);
        Intent intent = getIntent();
        String id = intent.getStringExtra("extra_content_id");
        // The bean is read only when no id extra was given; if neither is usable, the id stays
        // null and is stored as an empty string.
        if (id == null && intent.getSerializableExtra(EXTRA_VOD_BEAN) instanceof AssetList) {
            id = ((AssetList) intent.getSerializableExtra(EXTRA_VOD_BEAN)).getContentId();
        }
        playerController = new VodPlayerController(this, findViewById(R.id.mPlayerWindow));
        playerController.contentId = id == null ? "" : id;
        // Type and play type fall back to "1" when the extra is absent or empty, which is the
        // feature play type rather than the trailer's "2".
        playerController.contentType = text(intent.getStringExtra("extra_type"), "1");
        playerController.playType = text(intent.getStringExtra("extra_play_type"), "1");
        playerController.columnId = intent.getIntExtra("extra_column_id", 0);
        // The portal's titles have no panel menus here: only play, download and the episodes.
        for (int hidden : new int[] {R.id.mLayoutSubtitle, R.id.mLayoutQuality, R.id.mLayoutFavorite,
                R.id.mLayoutSubscribe, R.id.flChoose}) {
            findViewById(hidden).setVisibility(View.GONE);
        }
        findViewById(R.id.mLayoutFullscreen).setOnClickListener(view -> play());
        findViewById(R.id.mLayoutDownload).setOnClickListener(view -> download());
        ((TextView) findViewById(R.id.mTextTitle)).setText("Cargando…");
        // The title shows a loading note until the detail arrives, or an error note if the request
        // fails.
        requests.add(PortalHelper.Companion.get().getVodDetail(playerController.contentId).subscribe(this::show,
                error -> ((TextView) findViewById(R.id.mTextTitle)).setText("No se pudo cargar la ficha. Inténtalo de nuevo.")));
        // A failed similar request is ignored, and the related row keeps its layout state.
        requests.add(PortalHelper.Companion.get().getSimilar(playerController.contentId).subscribe(this::showSimilar, error -> { }));
    }

    /**
     * Null and empty strings both take the fallback.
     */
    private static String text(String value, String fallback) {
        return value == null || value.isEmpty() ? fallback : value;
    }

    private void show(AssetData data) {
        asset = data;
        playerController.asset = data;
        PanelContinue.nativeSelection(this, data);
        ((DetailInfoView) findViewById(R.id.llMeun)).bind(data, playerController.playType);
        final List<SimpleProgram> episodes = data.getSimpleProgramList();
        final EpisodeSelectionView selection = findViewById(R.id.mSelectionView);
        if (episodes == null || episodes.isEmpty()) {
            selection.setVisibility(View.GONE);
        } else {
            // An earlier choice survives a reload but is clamped into range: index 7 with 5
            // episodes becomes 4, and -1 becomes 0.
            selectedEpisode = Math.min(Math.max(selectedEpisode, 0), episodes.size() - 1);
            // The position is stored before select, downloadState and play run, because all three
            // read selectedEpisode.
            selection.setOnItemClickListener((position, item) -> {
                selectedEpisode = position;
                selection.select(position, ((SimpleProgram) item).getSeriesNumber());
                downloadState.run();
                play();
                return true;
            });
            // The view gets its own copy of the list, and the selection is marked only in the
            // ready callback, which the view posts after adding its rows.
            selection.setEpisodes(new ArrayList<>(episodes), () -> {
                selection.select(selectedEpisode, episodes.get(selectedEpisode).getSeriesNumber());
                return Unit.INSTANCE;
            });
        }
        // Focus goes to the play button; the download state and playback run only now that asset
        // is set.
        findViewById(R.id.mLayoutFullscreen).requestFocus();
        downloadState.run();
        play();
    }

    /** The titles like this one, in the related row; the row hides when there are none. */
    private void showSimilar(List<AssetList> similar) {
        // The panel filters the titles first, so the emptiness test below counts only titles that
        // will show.
        List<AssetList> titles = PanelAdultCatalog.general(similar);
        ((DetailScrollView) findViewById(R.id.mScrollView)).setRelated(titles, 0, false);
        findViewById(R.id.mTextRelated).setVisibility(titles.isEmpty() ? View.GONE : View.VISIBLE);
        findViewById(R.id.mGridRelated).setVisibility(titles.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /** The chosen episode of a series, or null for a film. */
    private SimpleProgram episode() {
        List<SimpleProgram> episodes = asset.getSimpleProgramList();
        // Relies on show having clamped selectedEpisode into the current list's range.
        return episodes == null || episodes.isEmpty() ? null : episodes.get(selectedEpisode);
    }

    /** The chosen programme's id: the episode's, or the film's own. */
    private String programme() {
        return episode() == null ? asset.getContentId() : episode().getContentId();
    }

    /** The chosen programme's name: the title's, with the episode's for a series. */
    private String programmeName() {
        // For a series, title "Show" with episode "Ep 1" gives "Show · Ep 1".
        return episode() == null ? asset.getName() : asset.getName() + " · " + episode().getName();
    }

    /** Downloads the chosen programme into the download folder, or plays its file once finished. */
    private void download() {
        if (asset == null) return;
        // Slashes become dashes so the name is one file name and not a path.
        final String id = programme(), name = programmeName().replace('/', '-');
        DownloadTask task = DownloadManager.getInstance().getTask(id);
        // With no task yet, a play URL is fetched for the id; then a task tagged with that id is
        // created and started.
        if (task == null) {
            requests.add(PortalHelper.Companion.get().getPlayUrl(id).subscribe(url -> {
                Progress progress = new Progress();
                progress.tag = id;
                progress.url = url;
                // The file path is the folder string followed directly by the name and ".mp4".
                progress.filePath = DownloadManager.getInstance().getFolder() + name + ".mp4";
                progress.extra1 = new DownloadModel(System.currentTimeMillis());
                DownloadManager.toTasks(Collections.singletonList(progress)).get(0).start();
                downloadState.run();
            }, error -> Toast.makeText(this, "No se pudo obtener el video.", Toast.LENGTH_LONG).show()));
        } else if (task.progress.status == Progress.FINISH) {
            // A finished task opens the local player on its file.
            startActivity(new Intent(this, LocalPlayActivity.class).setData(Uri.fromFile(new File(task.progress.filePath))));
        } else if (task.progress.status != Progress.WAITING && task.progress.status != Progress.LOADING) {
            task.start();
            downloadState.run();
        }
    }

    /** Menu reports a problem with the programme playing. */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_MENU) return super.onKeyDown(keyCode, event);
        // With no detail loaded, the report carries an empty name.
        FeedbackDialogFragment.INSTANCE.create("vod", asset == null ? "" : programmeName())
                .show(getSupportFragmentManager(), "feedback");
        return true;
    }

    /** Plays the chosen programme, resumed where it was left when the continue record has it. */
    private void play() {
        // Nothing plays before the detail arrives or when PanelAccess.guardPlayback returns false.
        if (asset == null || !PanelAccess.guardPlayback()) return;
        // Stopping first records the old programme's position while the controller's fields still
        // describe it.
        playerController.stop();
        playerController.episodeIndex = episode() == null ? 0 : selectedEpisode;
        playerController.programId = programme();
        // Reset on every play, so a startPosition set for an earlier start does not carry over.
        playerController.autoResume = true;
        program = new Program(playerController.programId, "vod", "vod");
        // The controller plays the programme only when PanelContinue.nativeResume returns false.
        if (!PanelContinue.nativeResume(this, null)) playerController.play(program);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back to the screen plays the chosen programme again, since onStop stopped it.
        play();
    }

    @Override
    protected void onStop() {
        // Stopping here records the position as the screen leaves view.
        playerController.stop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        requests.dispose();
        // The download text's pending refresh is removed so it no longer runs once the screen is
        // gone.
        findViewById(R.id.mTextDownload).removeCallbacks(downloadState);
        super.onDestroy();
    }
}
