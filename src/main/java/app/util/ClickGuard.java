package app.util;

import android.os.SystemClock;

/** Tells a repeated click (within 500 ms of the last one) from a new one. */
public final class ClickGuard {
    private static long last = -1000;

    private ClickGuard() {
    }

    /** True when the previous call came less than 500 ms ago; every call counts as a click. */
    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        boolean fast = now - last < 500;
        last = now;
        return fast;
    }
}
