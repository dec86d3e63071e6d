package com.tordemex.adamantium.ui;

/** Decides when native playback should be retried: detects stalls and failures, and backs off between attempts. */
public final class NativeRetryPolicy {
    static final long STABLE_MS = 5000L, START_MS = 20000L, STALL_MS = 12000L;

    /**
     * -1 marks an unset time; Long.MIN_VALUE marks no position seen yet.
     */
    private long attempts, due = -1, lastRead = -1, healthySince = -1, lastPosition = Long.MIN_VALUE;
    private long lastAdvance;
    private boolean awaitingProgress = true, recovering;

    public NativeRetryPolicy(long now) { lastAdvance = now; }

    /**
     * Clears any pending retry but keeps attempts, so backoff continues afterwards.
     */
    public void hold(long now) {
        due = -1;
        lastAdvance = now;
        healthySince = -1;
        lastPosition = Long.MIN_VALUE;
        recovering = false;
        lastRead = -1;
    }

    private long delay() {
        // Backoff doubles with each consecutive attempt, capped at 10 seconds.
        return attempts == 0 ? 0 : attempts == 1 ? 1000 : attempts == 2 ? 2000 : attempts == 3 ? 4000 : attempts == 4 ? 8000 : 10000;
    }

    /**
     * Only the first failure schedules a retry; later ones never push the due time back.
     */
    public void failed(long now) { recovering = true; healthySince = -1; if (due < 0) due = now + delay(); }

    public void readProgress(long now) { lastRead = now; }

    public boolean sample(long now, boolean awaitingNativeSource, boolean playing, long position, int state) {
        if (awaitingNativeSource) { hold(now); return false; }
        boolean progress = playing && position >= 0 && position != lastPosition
                // The first observed position counts only if it is past zero; after that,
                // any movement is evidence of forward playback.
                && (lastPosition != Long.MIN_VALUE || position > 0)
                && state != -1 && state != 5;
        lastPosition = position;
        if (progress) {
            awaitingProgress = false; recovering = false; due = -1; lastAdvance = now;
            if (healthySince < 0) healthySince = now;
            // Backoff resets only after 5 seconds of progress without a gap over 2 seconds.
            if (now - healthySince >= STABLE_MS) attempts = 0;
            return false;
        }
        if (now - lastAdvance > 2000) healthySince = -1;
        // A recent read counts as network flow only while the last advance is not too old.
        long stallLimit = awaitingProgress || state == 0 || state == 1 || state == 2
                ? START_MS : STALL_MS;
        boolean networkFlowing = lastRead >= 0 && now - lastRead <= 2000 && now - lastAdvance < 30000;
        // States -1 and 5 fail at once, without waiting for the stall limit.
        if (due < 0 && (state == -1 || state == 5
                || (now - lastAdvance >= stallLimit && !networkFlowing))) failed(now);
        if (due < 0) return false;
        if (now < due) return false;
        due = -1;
        // Incremented after the delay was taken, so the first retry is immediate and the second
        // waits 1 second.
        attempts++;
        recovering = true;
        // Restart the startup grace period for the retried source.
        awaitingProgress = true;
        lastAdvance = now; lastPosition = Long.MIN_VALUE; lastRead = -1;
        return true;
    }

    public long attempts() { return attempts; }
}
