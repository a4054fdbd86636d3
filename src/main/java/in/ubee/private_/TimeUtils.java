/*
 * Checks how long ago a timestamp taken on the elapsed-realtime clock was.
 */
package in.ubee.private_;

import android.os.SystemClock;

/**
 * Time checks on the elapsed-realtime clock.
 */
public final class TimeUtils {

    private TimeUtils() {
    }

    /**
     * @return whether at least millis have passed since the given elapsedRealtime timestamp
     */
    public static boolean hasElapsed(long sinceElapsedRealtime, long millis) {
        // The clock counts time in deep sleep and ignores changes to the wall clock; since 1000,
        // now 6000 and millis 5000 gives true.
        return SystemClock.elapsedRealtime() - sinceElapsedRealtime >= millis;
    }
}
