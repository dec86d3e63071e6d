package com.tordemex.adamantium.ui;

/** Resume and completion rules for native VOD playback. */
public final class PanelResumePolicy {
    /**
     * Non-positive or nearly finished positions restart at 0. With duration 60000, position 59500
     * counts as completed (≥ 59000), so resume gives 0.
     */
    public static long resume(long position, long duration) {
        return position <= 0 || completed(position, duration, false) ? 0 : position;
    }

    public static boolean completed(
            long position, long duration, boolean nativeEnded) {
        return nativeEnded
                || duration > 0 && position >= Math.max(1, duration - 1000L);
    }

    /**
     * Seasons below 0 are clamped to 0 (season 0 holds the specials) and episodes below 1 to 1:
     * season 0, episode 5 gives "episode:0:5".
     */
    public static String episode(int season, int episode) {
        return "episode:" + Math.max(0, season) + ":" + Math.max(1, episode);
    }
}
