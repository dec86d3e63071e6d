/*
 * Unit-tests NativeRetryPolicy by feeding sample a clock time, two flags, a playback position and
 * a player state, and checking whether a retry is due. Errors retry at once and then wait longer
 * each time. A frozen position is retried only after a stall limit and while no bytes are
 * arriving. Steady playback clears the attempt count.
 */
package com.tordemex.adamantium.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NativeRetryPolicyTest {
    /**
     * Only these two player states are fed to sample.
     */
    private static final int ERROR = -1, PLAYING = 3;

    @Test
    public void errorsRetryAtOnceThenBackOff() {
        NativeRetryPolicy policy = new NativeRetryPolicy(0);
        assertTrue("first retry is immediate", policy.sample(0, false, false, 0, ERROR));
        assertEquals(1, policy.attempts());
        // Each delay counts from the first error sampled after a retry: 500 + 1000 gives the retry
        // at 1500, and 2000 + 2000 gives the one at 4000.
        assertFalse(policy.sample(500, false, false, 0, ERROR));
        assertFalse(policy.sample(1400, false, false, 0, ERROR));
        assertTrue("second retry waits one second", policy.sample(1500, false, false, 0, ERROR));
        assertFalse(policy.sample(2000, false, false, 0, ERROR));
        assertFalse(policy.sample(3900, false, false, 0, ERROR));
        assertTrue("third waits two", policy.sample(4000, false, false, 0, ERROR));
    }

    @Test
    public void stallIsRetriedOnlyAfterItsLimit() {
        NativeRetryPolicy policy = new NativeRetryPolicy(0);
        long t = 0;
        // Samples at t = 0, 1000 and 2000 with positions 1000, 2000 and 3000, so the position last
        // advances at 2000.
        for (long pos = 1000; t < 3000; t += 1000, pos += 1000) {
            assertFalse(policy.sample(t, false, true, pos, PLAYING));
        }
        // Frozen from here: the stall limit (12 s) counts from the last advance at 2000.
        assertFalse(policy.sample(13000, false, true, 3000, PLAYING));
        // Bytes read at 13500 hold off the retry at 14000, although 12 s have passed since 2000;
        // by 16000 it fires.
        policy.readProgress(13500);
        assertFalse("bytes still arriving", policy.sample(14000, false, true, 3000, PLAYING));
        assertTrue(policy.sample(16000, false, true, 3000, PLAYING));
    }

    @Test
    public void steadyPlaybackResetsBackoffAndWaitingHolds() {
        NativeRetryPolicy policy = new NativeRetryPolicy(0);
        assertTrue(policy.sample(0, false, false, 0, ERROR));
        for (long t = 1000; t <= 7000; t += 1000) {
            assertFalse(policy.sample(t, false, true, t, PLAYING));
        }
        // Seven seconds of advancing playback bring the attempt count from 1 back to 0.
        assertEquals(0, policy.attempts());
        assertFalse("no retry while the source is awaited", policy.sample(8000, true, false, 0, ERROR));
    }
}
