package com.vod.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.download.view.IjkVideoView;
import com.request.result.AssetData;
import com.titan.ranger.bean.Program;
import com.tordemex.adamantium.ui.PanelContinue;

import io.reactivex.disposables.Disposable;

import portal.PortalHelper;

/**
 * The detail screen's player: plays a title's programme in the screen's window, from the portal's
 * play address, and reports its progress to the continue-watching record while it plays.
 */
public class VodPlayerController {
    /** The play type of a trailer (features are "1"). */
    public static final String PLAY_TYPE_TRAILER = "2";
    private static final long TICK_MS = 1000L;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    public AssetData asset;
    public final IjkVideoView videoView;
    public String contentType = "";
    public String playType = "";
    public int columnId;
    /** Position of the programme in the title's episodes (0 for a film). */
    public int episodeIndex;
    /** The programme played: an episode's id, or the title's own for a film. */
    public String programId = "";
    public String contentId = "";
    /** Start at the Program's own start; cleared when startPosition is given instead. */
    public boolean autoResume = true;
    public int startPosition;
    private boolean playing;
    private Disposable request;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!playing) return;
            PanelContinue.nativeTick(VodPlayerController.this, videoView.getCurrentProgress());
            handler.postDelayed(this, TICK_MS);
        }
    };

    public VodPlayerController(Context context, ViewGroup window) {
        this.context = context;
        videoView = new IjkVideoView(context, null);
        window.addView(videoView, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        videoView.setOnCompletionListener(mp -> finished(true));
        videoView.setOnErrorListener((mp, what, extra) -> {
            stop();
            Toast.makeText(context, "No se pudo reproducir el video.", Toast.LENGTH_LONG).show();
            return true;
        });
    }

    Context getContext() {
        return context;
    }

    boolean isTrailer() {
        return PLAY_TYPE_TRAILER.equals(playType);
    }

    /** Plays the programme from its start, or from startPosition when autoResume is off. */
    public void play(Program program) {
        stop();
        final int start = autoResume ? (int) Math.min(Integer.MAX_VALUE, program.getStart()) : startPosition;
        request = PortalHelper.Companion.get().getPlayUrl(program.getName()).subscribe(url -> {
            videoView.setVideoPath(url);
            if (start > 0) videoView.seekTo(start);
            playing = true;
            handler.postDelayed(tick, TICK_MS);
        }, error -> Toast.makeText(context, "No se pudo obtener el video.", Toast.LENGTH_LONG).show());
    }

    /** Stops playback; where it stopped goes to the continue-watching record. */
    public void stop() {
        if (request != null) request.dispose();
        finished(false);
        videoView.release();
    }

    private void finished(boolean completed) {
        if (!playing) return;
        playing = false;
        handler.removeCallbacks(tick);
        PanelContinue.nativeStopped(this, completed);
    }
}
