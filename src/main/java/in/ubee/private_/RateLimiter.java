/*
 * Grants one permit at a time, and only when at least intervalMillis have passed since the
 * previous grant. Times come from SystemClock.elapsedRealtime, so changes to the wall clock do not
 * affect the interval.
 */
package in.ubee.private_;

import android.os.SystemClock;

/**
 * Lets one task run at a time, and no more often than once per interval.
 */
public class RateLimiter {

    private final long intervalMillis;

    private boolean held;
    private long lastAcquired;
    /**
     * Lets the very first tryAcquire succeed whatever the clock reads.
     */
    private boolean acquiredOnce;

    public RateLimiter(long intervalMillis) {
        this.intervalMillis = intervalMillis;
    }

    /** @return true when the task may run now; it then holds the permit until release. */
    public synchronized boolean tryAcquire() {
        final long now = SystemClock.elapsedRealtime();
        // The interval counts from the last grant, not from the release. With an interval of 1000,
        // a grant at 5000 and a release at 5200, a try at 5600 fails and one at 6000 succeeds.
        if (held || (acquiredOnce && now - lastAcquired < intervalMillis)) {
            return false;
        }
        held = true;
        acquiredOnce = true;
        lastAcquired = now;
        return true;
    }

    public synchronized void release() {
        held = false;
    }
}
