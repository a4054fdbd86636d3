/*
 * Stopwatch on the monotonic elapsedRealtime clock, so wall-clock changes don't affect it; it
 * counts deep sleep too.
 */
package in.ubee.private_;

import android.os.SystemClock;

/**
 * Measures the milliseconds since it was created.
 */
public class ElapsedTimer {

    private final long start = SystemClock.elapsedRealtime();

    public long getElapsedTime() {
        return SystemClock.elapsedRealtime() - start;
    }
}
