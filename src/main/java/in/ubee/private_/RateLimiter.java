package in.ubee.private_;

/**
 * Lets one task run at a time, and no more often than once per interval.
 */
public class RateLimiter {

    private final long intervalMillis;

    public RateLimiter(long intervalMillis) {
        this.intervalMillis = intervalMillis;
    }

    /** @return true when the task may run now; it then holds the permit until release. */
    public boolean tryAcquire() {
        throw new UnsupportedOperationException("[ubee-geofence-notify]");
    }

    public void release() {
        throw new UnsupportedOperationException("[ubee-geofence-notify]");
    }
}
