package com.main.live;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/** The home screen's live player: plays one stream on its surface once it is armed. */
public class LivePlayerFragment extends Fragment implements SurfaceHolder.Callback {
    /** Set by arm(): the next channel may start; stop() clears it. */
    public boolean armed;
    private IMediaPlayer player;
    private SurfaceHolder surface;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        SurfaceView view = new SurfaceView(inflater.getContext());
        view.getHolder().addCallback(this);
        return view;
    }

    public void arm() {
        armed = true;
    }

    /** Plays the stream when armed; false when it was not. */
    public boolean open(String url) {
        if (!armed) return false;
        release();
        player = new IjkMediaPlayer();
        try {
            if (surface != null) player.setSurface(surface.getSurface());
            player.setDataSource(url);
            player.prepareAsync();
        } catch (Exception e) {
            Log.w("LivePlayer", "No se pudo abrir " + url, e);
        }
        return true;
    }

    public void stop() {
        armed = false;
        release();
    }

    private void release() {
        if (player != null) player.release();
        player = null;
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
        release();
        super.onDestroyView();
    }
}
