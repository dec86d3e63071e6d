package com.main.live;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.request.result.Channel;
import com.titan.ranger.bean.Program;
import com.tordemex.adamantium.ui.PanelBridge;
import com.tordemex.adamantium.ui.PanelExoPlayback;
import com.tordemex.adamantium.ui.PanelNativeContinuity;
import com.tordemex.adamantium.ui.PanelNativeRetry;
import com.tordemex.adamantium.ui.PanelRecoveryHost;
import com.tordemex.adamantium.ui.PanelSegmentBuffer;
import com.tordemex.adamantium.ui.PlaybackConfig;

import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * The home screen's live player: plays one stream on its surface once it is armed. A channel the
 * panel owns is opened directly (its Program comes "from" adamantium-panel-direct), so the panel
 * buffers it, tunes the player and reopens it from its sources when it stalls or fails.
 */
public class LivePlayerFragment extends Fragment implements SurfaceHolder.Callback, PanelRecoveryHost {
    /** Set by arm(): the next channel may start; stop() clears it. */
    public boolean armed;
    private IMediaPlayer player;
    private SurfaceHolder surface;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Program program;
    /** -1 error, 0 idle, 1 preparing, 3 playing (it starts once prepared), 5 completed. */
    private int state;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        SurfaceView view = new SurfaceView(inflater.getContext());
        view.getHolder().addCallback(this);
        return view;
    }

    public void arm() {
        armed = true;
    }

    /** Plays a channel when armed; a panel channel plays its row's stream. False when not armed. */
    public boolean play(Channel channel) {
        String code = channel.getChannelCode();
        if (PanelBridge.liveRow(code) == null) return open(new Program(code, "portal", "live"), channel.getUrl());
        Program direct = new Program(code, "adamantium-panel-direct", "live");
        return open(direct, PanelBridge.nativeLiveUrl(direct));
    }

    private boolean open(Program next, String url) {
        if (!armed) return false;
        PanelNativeRetry.detach(this);
        program = next;
        start(url);
        PanelNativeRetry.attach(this, next);
        return true;
    }

    /** Opens url for the current program; a stream that cannot open is logged and left to the recovery. */
    private void start(String url) {
        release();
        try {
            String source = PanelSegmentBuffer.wrap(this, url);
            PlaybackConfig config = playback(program);
            IMediaPlayer next = config != null ? new PanelExoPlayback(requireContext(), config) : new IjkMediaPlayer();
            PanelNativeContinuity.configure(program, next);
            player = next;
            state = 1;
            next.setOnPreparedListener(prepared -> state = 3);
            next.setOnCompletionListener(completed -> state = 5);
            next.setOnErrorListener((failed, what, extra) -> {
                state = -1;
                PanelNativeRetry.error(this, failed, what, extra);
                return true;
            });
            if (surface != null) next.setSurface(surface.getSurface());
            next.setDataSource(source);
            next.prepareAsync();
        } catch (Exception e) {
            state = -1;
            Log.w("LivePlayer", "No se pudo abrir " + url, e);
        }
    }

    /** The panel row's playback settings when it needs the DRM-capable player, else null. */
    private static PlaybackConfig playback(Program program) throws Exception {
        if (PanelBridge.nativeLiveUrl(program) == null) return null;
        JSONObject extra = PanelBridge.liveRow(PanelBridge.string(program, "name")).optJSONObject("extra");
        JSONObject playback = extra == null ? null : extra.optJSONObject("playback");
        PlaybackConfig config = playback == null ? null : new PlaybackConfig(playback);
        return config != null && config.needed() ? config : null;
    }

    public void stop() {
        armed = false;
        PanelNativeRetry.detach(this);
        release();
        program = null;
    }

    private void release() {
        if (player != null) player.release();
        player = null;
        state = 0;
    }

    @Override
    public Handler recoveryHandler() {
        return handler;
    }

    @Override
    public Object recoveryProgram() {
        return program;
    }

    @Override
    public boolean recoveryPaused() {
        return !isResumed();
    }

    @Override
    public boolean recoverySurface() {
        return surface != null;
    }

    @Override
    public IMediaPlayer recoveryPlayer() {
        return player;
    }

    @Override
    public int recoveryState() {
        return state;
    }

    /** The recovery chose another source of the program still playing: open it. */
    @Override
    public void recoveryOpen(Object program, String viewerUrl, String playLink) {
        if (armed && program == this.program) start(viewerUrl);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surface = holder;
        if (player != null) player.setSurface(holder.getSurface());
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surface = null;
    }

    @Override
    public void onDestroyView() {
        PanelNativeRetry.detach(this);
        release();
        super.onDestroyView();
    }
}
