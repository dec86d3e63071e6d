package tv.danmaku.ijk.media.player;

import android.media.MediaPlayer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.HashMap;
import java.util.Map;

import tv.danmaku.ijk.media.player.misc.IjkTrackInfo;

/**
 * Stand-in for ijkplayer's IjkMediaPlayer (ijkplayer is not served by Maven Central). Playback
 * goes to the platform's {@link MediaPlayer}; options are kept, by category and name, but the
 * platform player has no use for them. Counters that only ijkplayer's own engine knows answer -1.
 */
public class IjkMediaPlayer implements IMediaPlayer {
    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_PLAYER = 4;

    private final MediaPlayer player = new MediaPlayer();
    private final Map<String, Object> options = new HashMap<>();
    private OnPreparedListener onPrepared;

    public void setOption(int category, String name, long value) {
        options.put(category + ":" + name, value);
    }

    public void setOption(int category, String name, String value) {
        options.put(category + ":" + name, value);
    }

    public long getTrafficStatisticByteCount() {
        return -1L;
    }

    public long getAudioCachedDuration() {
        return -1L;
    }

    public long getVideoCachedDuration() {
        return -1L;
    }

    @Override
    public void setSurface(android.view.Surface surface) {
        player.setSurface(surface);
    }

    @Override
    public void setDataSource(String path) throws IOException {
        player.setDataSource(path);
    }

    /** Starts once prepared, as ijkplayer does by default ("start-on-prepared"), then tells the listener. */
    @Override
    public void prepareAsync() {
        player.setOnPreparedListener(prepared -> {
            prepared.start();
            if (onPrepared != null) onPrepared.onPrepared(this);
        });
        player.prepareAsync();
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        onPrepared = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        player.setOnCompletionListener(completed -> listener.onCompletion(this));
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        player.setOnErrorListener((failed, what, extra) -> listener.onError(this, what, extra));
    }

    @Override
    public void start() {
        player.start();
    }

    @Override
    public void release() {
        player.release();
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
        return player.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return player.getVideoHeight();
    }

    @Override
    public void pause() {
        player.pause();
    }

    @Override
    public void seekTo(long position) {
        player.seekTo((int) position);
    }

    @Override
    public long getDuration() {
        return player.getDuration();
    }

    /** The stream's tracks, as the platform player reports them; none when it cannot tell. */
    public IjkTrackInfo[] getTrackInfo() {
        List<IjkTrackInfo> tracks = new ArrayList<>();
        try {
            for (MediaPlayer.TrackInfo info : player.getTrackInfo()) {
                tracks.add(new IjkTrackInfo(info.getTrackType(), info.getLanguage()));
            }
        } catch (RuntimeException ignored) {
        }
        return tracks.toArray(new IjkTrackInfo[0]);
    }

    public void selectTrack(int track) {
        player.selectTrack(track);
    }
}
