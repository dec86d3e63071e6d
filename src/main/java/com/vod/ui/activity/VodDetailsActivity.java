package com.vod.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.request.result.AssetData;
import com.request.result.AssetList;
import com.request.result.SimpleProgram;
import com.titan.ranger.bean.Program;
import com.tordemex.adamantium.ui.PanelContinue;
import com.vod.R;
import com.vod.player.VodPlayerController;
import com.vod.view.DetailInfoView;
import com.vod.view.EpisodeSelectionView;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import portal.PortalHelper;

/**
 * The detail screen of a VOD title, named by its content id (or its list bean): the title's texts
 * and episodes, with the chosen programme playing in the screen's window.
 */
public class VodDetailsActivity extends AppCompatActivity {
    public static final String EXTRA_VOD_BEAN = "extra_vod_bean";
    VodPlayerController playerController;
    /** The programme playing. */
    Program program;
    /** Position of the chosen episode in the title's episodes. */
    int selectedEpisode;
    private AssetData asset;
    private Disposable request;

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.activity_voddetails);
        Intent intent = getIntent();
        String id = intent.getStringExtra("extra_content_id");
        if (id == null && intent.getSerializableExtra(EXTRA_VOD_BEAN) instanceof AssetList) {
            id = ((AssetList) intent.getSerializableExtra(EXTRA_VOD_BEAN)).getContentId();
        }
        playerController = new VodPlayerController(this, findViewById(R.id.mPlayerWindow));
        playerController.contentId = id == null ? "" : id;
        playerController.contentType = text(intent.getStringExtra("extra_type"), "1");
        playerController.playType = text(intent.getStringExtra("extra_play_type"), "1");
        playerController.columnId = intent.getIntExtra("extra_column_id", 0);
        // The portal's titles have no panel menus here: only play and the episodes.
        for (int hidden : new int[] {R.id.mLayoutSubtitle, R.id.mLayoutQuality, R.id.mLayoutFavorite,
                R.id.mLayoutSubscribe, R.id.mLayoutDownload, R.id.flChoose}) {
            findViewById(hidden).setVisibility(View.GONE);
        }
        findViewById(R.id.mLayoutFullscreen).setOnClickListener(view -> play());
        ((TextView) findViewById(R.id.mTextTitle)).setText("Cargando…");
        request = PortalHelper.Companion.get().getVodDetail(playerController.contentId).subscribe(this::show,
                error -> ((TextView) findViewById(R.id.mTextTitle)).setText("No se pudo cargar la ficha. Inténtalo de nuevo."));
    }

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
            selectedEpisode = Math.min(Math.max(selectedEpisode, 0), episodes.size() - 1);
            selection.setOnItemClickListener((position, item) -> {
                selectedEpisode = position;
                selection.select(position, ((SimpleProgram) item).getSeriesNumber());
                play();
                return true;
            });
            selection.setEpisodes(new ArrayList<>(episodes), () -> {
                selection.select(selectedEpisode, episodes.get(selectedEpisode).getSeriesNumber());
                return Unit.INSTANCE;
            });
        }
        findViewById(R.id.mLayoutFullscreen).requestFocus();
        play();
    }

    /** Plays the chosen programme, resumed where it was left when the continue record has it. */
    private void play() {
        if (asset == null) return;
        List<SimpleProgram> episodes = asset.getSimpleProgramList();
        boolean series = episodes != null && !episodes.isEmpty();
        playerController.stop();
        playerController.episodeIndex = series ? selectedEpisode : 0;
        playerController.programId = series ? episodes.get(selectedEpisode).getContentId() : asset.getContentId();
        playerController.autoResume = true;
        program = new Program(playerController.programId, "vod", "vod");
        if (!PanelContinue.nativeResume(this, null)) playerController.play(program);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        play();
    }

    @Override
    protected void onStop() {
        playerController.stop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (request != null) request.dispose();
        super.onDestroy();
    }
}
