/*
 * Keeps a small in-memory record per ad request and writes debug log lines for request events.
 * createRequest hands out an increasing id and an empty slot. setAdType, setPlacement and setAdId
 * fill that slot, and each log call prefixes its event with the slot's values. The tracker is one
 * lazily created shared instance. Ad-load tracking writes straight to the log without using the
 * slots.
 */
package in.ubee.private_;

import android.content.Context;

import in.ubee.api.ads.AdError;
import in.ubee.resources.exception.UbeeException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Analytics of the ad requests and of the ads' loading. Each request gets an id; the type,
 * placement and ad id of the last 100 requests are kept, and every event is written to the SDK's
 * log with them.
 */
public class AnalyticsTracker {

    private static AnalyticsTracker instance;

    /**
     * Ids start at 1, because incrementAndGet runs before the first use.
     */
    private final AtomicLong lastRequestId = new AtomicLong();
    /**
     * Maps a request id to {type, placement, ad id}. The map is concurrent so requests on
     * different threads can add and evict entries.
     */
    private final Map<Long, String[]> requests = new ConcurrentHashMap<Long, String[]>();

    private AnalyticsTracker() {
    }

    /**
     * Starts the ads analytics feature.
     */
    public static void start(Context context, ResultCallback<Void> callback) {
        // start only makes sure the instance exists and then reports success at once; a null
        // callback is allowed.
        getInstance(context);
        if (callback != null) {
            callback.onSuccess(null);
        }
    }

    public static synchronized AnalyticsTracker getInstance(Context context) {
        if (instance == null) {
            instance = new AnalyticsTracker();
        }
        return instance;
    }

    public long createRequest() {
        long requestId = lastRequestId.incrementAndGet();
        // type, placement, ad id
        requests.put(requestId, new String[3]);
        // Evicts the entry 100 ids back, so at most 100 stay: creating request 150 drops request
        // 50. Ids below 1 are never present, so early removals do nothing.
        requests.remove(requestId - 100);
        return requestId;
    }

    public void setAdType(long requestId, String adType) {
        set(requestId, 0, adType);
    }

    public void setPlacement(long requestId, String placementId) {
        set(requestId, 1, placementId);
    }

    public void setAdId(long requestId, String adId) {
        set(requestId, 2, adId);
        log(requestId, "ad received");
    }

    public void logRequest(long requestId) {
        log(requestId, "request sent");
    }

    public void logResponse(long requestId, long elapsedMillis) {
        log(requestId, "response in " + elapsedMillis + " ms");
    }

    public void logError(long requestId, AdError error, String message, long elapsedMillis) {
        log(requestId, "error " + error + " after " + elapsedMillis + " ms: " + message);
    }

    public void logError(long requestId, AdError error, Throwable cause, long elapsedMillis) {
        // When no AdError is given, one is derived from the cause; the message is the cause's
        // formatted message.
        logError(requestId, error != null ? error : AdError.fromThrowable(cause),
                UbeeException.getFormattedMessage(cause), elapsedMillis);
    }

    public void trackAdLoaded(String adId, long elapsedMillis) {
        Logger.debug("Ad " + adId + " loaded in " + elapsedMillis + " ms");
    }

    public void trackAdError(String adId, AdError error, String message, long elapsedMillis) {
        Logger.debug("Ad " + adId + " failed to load after " + elapsedMillis + " ms: " + error + " " + message);
    }

    private void set(long requestId, int field, String value) {
        // Writes to an evicted or unknown id are dropped silently.
        String[] request = requests.get(requestId);
        if (request != null) {
            request[field] = value;
        }
    }

    private void log(long requestId, String event) {
        String[] request = requests.get(requestId);
        // For an evicted id the bracketed type, placement and ad part is left out, and unset
        // fields print as null.
        Logger.debug("Ad request " + requestId + (request != null
                ? " (type " + request[0] + ", placement " + request[1] + ", ad " + request[2] + ")" : "") + ": " + event);
    }
}
