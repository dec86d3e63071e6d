/*
 * Live playback only: configure leaves players other than IjkMediaPlayer, and sources without a
 * live URL, untouched, while traffic and cached return -1 whenever no reading is available.
 */
package com.tordemex.adamantium.ui;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

// Tunes IjkPlayer buffering and reconnect options for live streams.
public final class PanelNativeContinuity {
	private PanelNativeContinuity() {}

	public static void configure(Object playbackSource, IMediaPlayer player) {
		if (!(player instanceof IjkMediaPlayer) ||
				PanelBridge.nativeLiveUrl(playbackSource) == null) return;
		IjkMediaPlayer ijk = (IjkMediaPlayer) player;
		// Packet buffering is on with infinite buffering off, capped at 15 * 1024 * 1024 =
		// 15728640 bytes; playback first starts after 3000 ms are buffered and later restarts
		// after 1500 ms.
		option(ijk, IjkMediaPlayer.OPT_CATEGORY_PLAYER, "packet-buffering", 1L);
		option(ijk, IjkMediaPlayer.OPT_CATEGORY_PLAYER, "infbuf", 0L);
		option(ijk, IjkMediaPlayer.OPT_CATEGORY_PLAYER, "max-buffer-size",
				15L * 1024L * 1024L);
		option(ijk, IjkMediaPlayer.OPT_CATEGORY_PLAYER,
				"first-high-water-mark-ms", 3000L);
		option(ijk, IjkMediaPlayer.OPT_CATEGORY_PLAYER,
				"next-high-water-mark-ms", 1500L);
		option(ijk, IjkMediaPlayer.OPT_CATEGORY_PLAYER,
				"last-high-water-mark-ms", 1500L);
		// FFmpeg reconnect options for streamed and failed network input, with at most 3 seconds
		// between reconnect attempts.
		option(ijk, IjkMediaPlayer.OPT_CATEGORY_FORMAT, "reconnect", 1L);
		option(ijk, IjkMediaPlayer.OPT_CATEGORY_FORMAT, "reconnect_streamed", 1L);
		option(ijk, IjkMediaPlayer.OPT_CATEGORY_FORMAT,
				"reconnect_on_network_error", 1L);
		option(ijk, IjkMediaPlayer.OPT_CATEGORY_FORMAT, "reconnect_delay_max", 3L);
		try {
			// Set as a string because the value is a list of HTTP status codes; it is outside
			// option() since that helper only takes long values.
			ijk.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT,
					"reconnect_on_http_error", "500,502,503,504");
		} catch (RuntimeException ignored) {}
	}

	private static void option(IjkMediaPlayer player, int category,
			String name, long value) {
		// Each option is wrapped on its own so one rejected option does not stop the rest from
		// being applied.
		try { player.setOption(category, name, value); }
		catch (RuntimeException ignored) {}
	}

	public static long traffic(IMediaPlayer player) {
		if (!(player instanceof IjkMediaPlayer)) return -1L;
		try {
			return ((IjkMediaPlayer) player).getTrafficStatisticByteCount();
		} catch (RuntimeException e) { return -1L; }
	}

	public static long cached(IMediaPlayer player) {
		if (!(player instanceof IjkMediaPlayer)) return -1L;
		try {
			// Reports the larger of the audio and video cached durations.
			return Math.max(
					((IjkMediaPlayer) player).getAudioCachedDuration(),
					((IjkMediaPlayer) player).getVideoCachedDuration());
		} catch (RuntimeException e) { return -1L; }
	}
}
