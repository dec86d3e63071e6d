package tv.danmaku.ijk.media.player.misc;

/**
 * Stand-in for ijkplayer's track description (ijkplayer is not served by Maven Central): the
 * track's type and language, as IjkMediaPlayer.getTrackInfo reports them.
 */
public class IjkTrackInfo {
    public static final int MEDIA_TRACK_TYPE_AUDIO = 2;

    private final int type;
    private final String language;

    public IjkTrackInfo(int type, String language) {
        this.type = type;
        this.language = language;
    }

    public int getTrackType() {
        return type;
    }

    public String getLanguage() {
        return language;
    }
}
