package tv.danmaku.ijk.media.player;

/**
 * Stand-in for ijkplayer's player interface (ijkplayer is not served by Maven Central):
 * only the members this app calls.
 */
public interface IMediaPlayer {

    void setSurface(android.view.Surface surface);

    void setDataSource(String path) throws java.io.IOException;

    void prepareAsync();

    void start();

    void release();

    boolean isPlaying();

    long getCurrentPosition();

    int getVideoWidth();

    int getVideoHeight();

    void pause();

    void seekTo(long position);

    long getDuration();

    void setOnPreparedListener(OnPreparedListener listener);

    void setOnCompletionListener(OnCompletionListener listener);

    void setOnErrorListener(OnErrorListener listener);

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer player);
    }

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer player);
    }

    interface OnErrorListener {
        boolean onError(IMediaPlayer player, int what, int extra);
    }
}
