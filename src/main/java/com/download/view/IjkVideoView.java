/*
 * Wraps a SurfaceView around at most one IjkMediaPlayer at a time. setVideoPath releases the
 * previous player and wires the new player's callbacks to the listeners set on the view. The
 * prepared flag gates start, pause, seek and the position getters, so calls made before
 * preparation do nothing. The exception is seekTo, which is stored in pendingSeek and applied in
 * the prepared callback. The holder from surfaceCreated is kept, so a player gets the surface
 * whether it is opened before or after the surface exists.
 */
package com.download.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * A video surface with its ijkplayer: setVideoPath opens the stream, which starts once prepared.
 * Positions are in milliseconds; before the stream is prepared they read 0 and a seek waits.
 */
public class IjkVideoView extends SurfaceView implements SurfaceHolder.Callback {
    private IMediaPlayer player;
    private SurfaceHolder surface;
    private boolean prepared;
    /**
     * Zero means no seek is pending, so a stored seek to 0 or below is never replayed.
     */
    private int pendingSeek;
    private IMediaPlayer.OnPreparedListener onPrepared;
    private IMediaPlayer.OnCompletionListener onCompletion;
    private IMediaPlayer.OnErrorListener onError;

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        onPrepared = listener;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        onCompletion = listener;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        onError = listener;
    }

    /** Opens the stream in a new player, dropping the one before. */
    public void setVideoPath(String path) {
        release();
        IMediaPlayer opened = new IjkMediaPlayer();
        player = opened;
        // The callbacks read the view's listener fields when they fire, so listeners set after
        // setVideoPath are still called.
        opened.setOnPreparedListener(mp -> {
            prepared = true;
            // seekTo(90000) before preparation stores 90000; here the player seeks to 90 s, and
            // the field is cleared so a later prepare doesn't repeat it.
            if (pendingSeek > 0) mp.seekTo(pendingSeek);
            pendingSeek = 0;
            if (onPrepared != null) onPrepared.onPrepared(mp);
        });
        opened.setOnCompletionListener(mp -> {
            if (onCompletion != null) onCompletion.onCompletion(mp);
        });
        opened.setOnErrorListener((mp, what, extra) -> {
            // After an error the getters read 0 and start, pause and seek are ignored until a new
            // path prepares.
            prepared = false;
            return onError != null && onError.onError(mp, what, extra);
        });
        try {
            // If the surface doesn't exist yet, surfaceCreated attaches it later.
            if (surface != null) opened.setSurface(surface.getSurface());
            opened.setDataSource(path);
            opened.prepareAsync();
        } catch (Exception e) {
            Log.w("IjkVideoView", "No se pudo abrir " + path, e);
            // A failure to open reaches the same error listener as a playback error, with
            // MEDIA_ERROR_UNKNOWN and extra 0.
            if (onError != null) onError.onError(opened, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    public IMediaPlayer getMediaPlayer() {
        return player;
    }

    public void seekTo(int position) {
        if (prepared) player.seekTo(position);
        else pendingSeek = position;
    }

    public int getCurrentPosition() {
        return prepared ? (int) player.getCurrentPosition() : 0;
    }

    /** The position as a long, as the VOD player records it. */
    public long getCurrentProgress() {
        return getCurrentPosition();
    }

    public int getDuration() {
        return prepared ? (int) player.getDuration() : 0;
    }

    public void start() {
        if (prepared) player.start();
    }

    public void pause() {
        if (prepared) player.pause();
    }

    public void release() {
        // Clearing prepared here makes the controls inert until the next setVideoPath prepares.
        if (player != null) player.release();
        player = null;
        prepared = false;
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
        // Only the holder reference is dropped; the player isn't detached from the surface here.
        surface = null;
    }
}
