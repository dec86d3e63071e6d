package com.tordemex.adamantium.ui;

/** Authorization lease with a valid deadline and a shorter fresh deadline. */
public final class SessionLease {
    private long deadline; // end of the valid period in ms, 0 when cleared
    private long freshDeadline; // end of the fresh period in ms, 0 when cleared

    public synchronized void clear() { deadline = freshDeadline = 0L; }

    public synchronized boolean valid(long now) { return deadline > 0 && now < deadline; }

    public synchronized boolean fresh(long now) { return freshDeadline > 0 && now < freshDeadline; }

    /** Replaces both deadlines, or clears them when no fresh time is granted; returns whether the lease is valid at now. */
    public synchronized boolean grant(long sentAt, long now, long issuedAt, long expiresAt, int freshFor) {
        // issuedAt and expiresAt are seconds. Validity is capped at 300 s, and fresh time at 90 s
        // and never above validity. Deadlines count from sentAt, so transit time is never added.
        // Example: sentAt 10000, span 600 and freshFor 120 give deadlines 310000 and 100000 ms.
        long valid = Math.max(0, Math.min(300L, expiresAt - issuedAt));
        long fresh = Math.min(valid, Math.min(90, Math.max(0, freshFor)));
        // No fresh time, which includes a zero or negative span, clears the lease instead of
        // keeping the old one.
        if (fresh == 0) {
            clear();
            return false;
        }
        deadline = sentAt + valid * 1000L;
        freshDeadline = sentAt + fresh * 1000L;
        return valid(now);
    }
}
