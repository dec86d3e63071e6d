/*
 * Adapts ExoPlayer to the ijk IMediaPlayer interface, so code that drives an IMediaPlayer can play
 * panel streams that need a container hint, custom HTTP headers or DRM. The constructor builds a
 * media source factory that carries the config's headers. Unless the scheme is "none", it also
 * builds a DRM session manager for Widevine or ClearKey. setDataSource only stores the URL, and
 * prepareAsync then builds the media item and starts loading with play-when-ready. ExoPlayer
 * reports state through the Player.Listener methods: the first READY becomes the prepared callback
 * and ENDED becomes completion.
 */
package com.tordemex.adamantium.ui;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.Surface;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;
import com.google.android.exoplayer2.drm.LocalMediaDrmCallback;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.util.MimeTypes;

import java.util.Map;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * The live player for panel rows whose extra.playback needs more than a plain stream (a format,
 * video headers or DRM): ExoPlayer behind the player interface the recovery watches. A playback
 * error reaches the error listener with ExoPlayer's error code as extra, so DRM failures
 * (6000-6999) stop the recovery from reopening.
 */
public final class PanelExoPlayback implements IMediaPlayer, Player.Listener {
    private final ExoPlayer player;
    private final PlaybackConfig config;
    private final DefaultMediaSourceFactory sources;
    /**
     * Stays empty until setDataSource, so calling prepareAsync first gives the media item an empty
     * URI.
     */
    private String url = "";
    /**
     * Limits the prepared callback to the first READY; READY reached again after buffering or a
     * seek doesn't fire it.
     */
    private boolean prepared;
    private OnPreparedListener onPrepared;
    private OnCompletionListener onCompletion;
    private OnErrorListener onError;

    @SuppressWarnings("unchecked")
    public PanelExoPlayback(Context context, PlaybackConfig config) throws Exception {
        this.config = config;
        // These headers go on each HTTP request made by the factory's data sources; the unchecked
        // cast relies on videoHeaders holding strings only.
        sources = new DefaultMediaSourceFactory(
                new DefaultHttpDataSource.Factory().setDefaultRequestProperties((Map<String, String>) config.videoHeaders));
        // Any scheme other than "none" gets DRM: "widevine" selects the Widevine UUID, and every
        // other value selects ClearKey.
        if (!"none".equals(config.scheme)) {
            DrmSessionManager drm = new DefaultDrmSessionManager.Builder()
                    .setUuidAndExoMediaDrmProvider("widevine".equals(config.scheme) ? C.WIDEVINE_UUID : C.CLEARKEY_UUID,
                            FrameworkMediaDrm.DEFAULT_PROVIDER)
                    .setMultiSession(config.multiSession)
                    .build(config.licenseUrl.isEmpty() ? new LocalMediaDrmCallback(config.clearKeyResponse())
                            : new PanelDrmCallback(config));
            // The same session manager serves every media item this factory creates.
            sources.setDrmSessionManagerProvider(item -> drm);
        }
        player = new ExoPlayer.Builder(context).build();
        player.addListener(this);
    }

    @Override
    public void setSurface(Surface surface) {
        player.setVideoSurface(surface);
    }

    @Override
    public void setDataSource(String path) {
        url = path;
    }

    /** Starts once ready, as the Ijk player does. */
    @Override
    public void prepareAsync() {
        MediaItem.Builder item = new MediaItem.Builder().setUri(url);
        // For any other format no MIME type is set, and ExoPlayer infers the type from the URI.
        if ("dash".equals(config.format)) item.setMimeType(MimeTypes.APPLICATION_MPD);
        else if ("hls".equals(config.format)) item.setMimeType(MimeTypes.APPLICATION_M3U8);
        player.setMediaSource(sources.createMediaSource(item.build()));
        // Play-when-ready makes playback begin on its own once buffered, so callers need not call
        // start after the prepared callback.
        player.setPlayWhenReady(true);
        player.prepare();
    }

    @Override
    public void start() {
        player.play();
    }

    @Override
    public void release() {
        player.release();
    }

    @Override
    public void pause() {
        player.pause();
    }

    @Override
    public void seekTo(long position) {
        player.seekTo(position);
    }

    @Override
    public long getDuration() {
        // ExoPlayer returns C.TIME_UNSET while the duration is unknown, not 0.
        return player.getDuration();
    }

    @Override
    public boolean isPlaying() {
        return player.isPlaying();
    }

    @Override
    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    @Override
    public int getVideoWidth() {
        return player.getVideoSize().width;
    }

    @Override
    public int getVideoHeight() {
        return player.getVideoSize().height;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        onPrepared = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletion = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        onError = listener;
    }

    @Override
    public void onPlaybackStateChanged(int state) {
        if (state == Player.STATE_READY && !prepared) {
            prepared = true;
            if (onPrepared != null) onPrepared.onPrepared(this);
        } else if (state == Player.STATE_ENDED && onCompletion != null) {
            onCompletion.onCompletion(this);
        }
    }

    /**
     * what is always MEDIA_ERROR_UNKNOWN, so a caller tells errors apart only by extra.
     */
    @Override
    public void onPlayerError(PlaybackException error) {
        // extra carries ExoPlayer's error code.
        if (onError != null) onError.onError(this, MediaPlayer.MEDIA_ERROR_UNKNOWN, error.errorCode);
    }
}
