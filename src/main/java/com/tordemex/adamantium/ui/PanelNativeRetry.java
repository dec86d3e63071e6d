/*
 * Keeps one polling watch per live-player host. Every 500 ms the watch checks whether playback is
 * progressing, and when NativeRetryPolicy.sample reports a stall it reopens the program from one
 * of the panel's current sources. attach registers a Watch in a shared weak map and schedules it
 * on the host's looper; detach or a new attach stops it. error() only sets flags that the next
 * tick feeds to the policy. Each tick confirms the watch is still current for the host and the
 * same program, so a replaced watch ends its own loop.
 */
package com.tordemex.adamantium.ui;

import android.app.Activity;
import android.os.Handler;
import android.os.SystemClock;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/** Supervises native live playback and reopens it from the panel's sources when it stalls. */
public final class PanelNativeRetry {
    /**
     * State for one host and program. The volatile flags may be written by error() from outside
     * the polling thread. The observed player and the previous counters are touched only inside
     * run().
     */
    static final class Watch implements Runnable {
        final WeakReference<PanelRecoveryHost> owner;
        final Handler handler;
        final Object program;
        final String id;
        final NativeRetryPolicy policy = new NativeRetryPolicy(SystemClock.elapsedRealtime());
        volatile boolean active = true;
        volatile boolean denied;
        volatile boolean failure;
        IMediaPlayer observedPlayer;
        /**
         * A value of -1 means there is no baseline yet, so the first reading after a reset never
         * counts as progress.
         */
        long previousTraffic = -1L;
        long previousCache = -1L;
        long previousDownload = -1L;

        Watch(PanelRecoveryHost host, Object program, String id) {
            owner = new WeakReference<PanelRecoveryHost>(host);
            this.program = program;
            this.id = id;
            // Posting on a Handler bound to the host's own looper keeps every tick on the same
            // thread as the host's recovery handler.
            handler = new Handler(host.recoveryHandler().getLooper());
        }

        /**
         * The checks run under the map's lock, so a concurrent attach or stopWatch that replaces
         * the entry is seen consistently. The program is compared by identity.
         */
        boolean current(PanelRecoveryHost host) {
            synchronized (WATCHES) {
                return active && WATCHES.get(host) == this
                        && host.recoveryProgram() == program;
            }
        }

        @Override
        public void run() {
            PanelRecoveryHost host = owner.get();
            // If the host was garbage-collected or this watch was replaced, the loop ends here and
            // the finally block does not repost.
            if (host == null || !current(host)) {
                active = false;
                return;
            }
            long now = SystemClock.elapsedRealtime();
            try {
                // hold() is called for every "not now" case, so time spent paused, hidden or in
                // the background is not treated as a stall.
                if (!PanelAccess.isAllowed() || host.recoveryPaused()
                        || !host.recoverySurface() || !foreground()) {
                    policy.hold(now);
                    return;
                }
                // The panel row is re-read on every tick, so edits to the channel's sources take
                // effect on the next reopen.
                JSONObject fresh = PanelBridge.liveRow(id);
                if (fresh == null) {
                    policy.hold(now);
                    return;
                }
                // Once error() has set denied, every later tick holds; only a new attach, which
                // builds a fresh Watch, clears it.
                if (denied) {
                    policy.hold(now);
                    return;
                }
                List<String> sources = sources(fresh);
                if (sources.isEmpty()) {
                    policy.hold(now);
                    return;
                }
                IMediaPlayer player = host.recoveryPlayer();
                // When the host swaps in a new player, the counters from the old one are discarded
                // so the new player's lower totals are not compared with them.
                if (player != observedPlayer) {
                    observedPlayer = player;
                    previousTraffic = previousCache = previousDownload = -1L;
                }
                int state = host.recoveryState();
                long download = PanelSegmentBuffer.received(host);
                // Growth in any of the three counters since the last tick counts as read progress.
                // For example, a download total going from 4000 to 4500 bytes calls readProgress.
                if (previousDownload >= 0 && download > previousDownload) {
                    policy.readProgress(now);
                }
                previousDownload = download;
                long position = -1;
                boolean playing = false;
                // States 2 and 3 are the player's prepared/started states.
                if (player != null && (state == 2
                        || state == 3)) {
                    try {
                        position = player.getCurrentPosition();
                        playing = player.isPlaying();
                    } catch (RuntimeException error) {
                        // A player that throws while being queried is reported to the policy as a
                        // failure a few lines below, just like an error callback.
                        failure = true;
                    }
                    long traffic = PanelNativeContinuity.traffic(player);
                    long cache = PanelNativeContinuity.cached(player);
                    if ((previousTraffic >= 0 && traffic > previousTraffic)
                            || (previousCache >= 0 && cache > previousCache)) {
                        policy.readProgress(now);
                    }
                    previousTraffic = traffic;
                    previousCache = cache;
                }
                if (failure) {
                    // The flag is cleared before it is reported, so each error reaches the policy
                    // once.
                    failure = false;
                    policy.failed(now);
                }
                // A true result from sample() means reopen. The host and access conditions are
                // checked again because the host may have changed state during this tick.
                if (!policy.sample(now, false, playing, position, state)
                        || !current(host) || !PanelAccess.isAllowed()
                        || host.recoveryPaused() || !host.recoverySurface()
                        || !foreground()) {
                    return;
                }
                // Sources are used round-robin by attempt number. With three sources, attempts 1,
                // 2, 3 and 4 pick indexes 0, 1, 2 and 0; attempt 0 also picks 0. This matches
                // source().
                String viewerUrl = sources.get((int) (Math.max(0, policy.attempts() - 1)
                        % sources.size()));
                // The chosen source becomes the viewer URL, while the row's primary stream_url is
                // passed separately as the play link.
                host.recoveryOpen(program, viewerUrl,
                        fresh.optString("stream_url", "").trim());
            } catch (RuntimeException error) {
                // An unexpected runtime error counts as a playback failure, and the finally block
                // still keeps the loop alive.
                policy.failed(now);
            } finally {
                // Rescheduling happens only while the watch is active and still registered, so
                // stopWatch or replacement ends the 500 ms loop.
                if (active && current(host)) {
                    handler.postDelayed(this, 500L);
                }
            }
        }
    }

    /**
     * Weak keys let a discarded host drop out of the map. The Watch holds its host only through a
     * WeakReference, so the value does not keep the key alive. All access synchronizes on the map.
     */
    private static final Map<PanelRecoveryHost, Watch> WATCHES =
            new WeakHashMap<PanelRecoveryHost, Watch>();

    private PanelNativeRetry() {
    }

    public static boolean validUrl(String value) {
        return PanelBridge.http(value);
    }

    /**
     * Any existing watch is stopped first, so each host has at most one. Programs without a native
     * live URL get no watch, and the panel row is looked up by the program's "name" value.
     */
    public static void attach(PanelRecoveryHost host, Object program) {
        stopWatch(host);
        try {
            if (PanelBridge.nativeLiveUrl(program) == null) {
                return;
            }
            Watch watch = new Watch(host, program,
                    PanelBridge.string(program, "name"));
            synchronized (WATCHES) {
                WATCHES.put(host, watch);
            }
            watch.handler.postDelayed(watch, 500L);
        } catch (RuntimeException ignored) {
            // A malformed program is simply left without a watch.
        }
    }

    /**
     * Also releases the host's segment buffer, which the watch reads its download totals from.
     */
    public static void detach(PanelRecoveryHost host) {
        stopWatch(host);
        PanelSegmentBuffer.close(host);
    }

    private static void stopWatch(PanelRecoveryHost host) {
        Watch watch;
        synchronized (WATCHES) {
            watch = WATCHES.remove(host);
        }
        if (watch != null) {
            watch.active = false;
            watch.handler.removeCallbacks(watch);
        }
    }

    /**
     * Errors are ignored when no active watch exists or when they come from a player the host has
     * already replaced.
     */
    public static void error(PanelRecoveryHost host, IMediaPlayer player,
            int framework, int extra) {
        Watch watch;
        synchronized (WATCHES) {
            watch = WATCHES.get(host);
        }
        if (watch == null || !watch.active || host.recoveryPlayer() != player) {
            return;
        }
        // Codes from 6000 to 6999 in the extra value mark the stream as denied, which stops
        // retries. Every other code counts as a normal failure.
        if (extra >= 6000 && extra < 7000) {
            watch.denied = true;
        } else {
            watch.failure = true;
        }
    }

    /**
     * Order is kept and duplicates are dropped, with the trimmed primary stream_url first. For
     * example, a primary A plus extra sources [A, " B ", 5] gives [A, B]; non-strings and non-http
     * values are skipped.
     */
    static List<String> sources(JSONObject fresh) {
        Set<String> values = new LinkedHashSet<String>();
        String primary = fresh.optString("stream_url", "").trim();
        if (PanelBridge.http(primary)) {
            values.add(primary);
        }
        JSONObject details = fresh.optJSONObject("extra");
        JSONArray extra = details == null ? null : details.optJSONArray("sources");
        if (extra != null) {
            for (int index = 0; index < extra.length(); index++) {
                Object value = extra.opt(index);
                if (value instanceof String) {
                    String url = ((String) value).trim();
                    if (PanelBridge.http(url)) {
                        values.add(url);
                    }
                }
            }
        }
        return new ArrayList<String>(values);
    }

    /**
     * Uses the same round-robin rule as the polling loop, but returns an empty string when there
     * are no sources.
     */
    static String source(List<String> sources, long attempt) {
        if (sources.isEmpty()) {
            return "";
        }
        return sources.get((int) (Math.max(0, attempt - 1) % sources.size()));
    }

    /**
     * Counts as foreground only while PanelBridge records a live activity that is not finishing.
     */
    private static boolean foreground() {
        WeakReference<Activity> reference = PanelBridge.activity;
        Activity active = reference == null
                ? null : reference.get();
        return active != null && !active.isFinishing();
    }
}
