package in.ubee.private_;

import android.content.Context;

import in.ubee.api.ads.AdError;

/**
 * Analytics of the ad requests and of the ads' loading.
 */
public class AnalyticsTracker {

    private AnalyticsTracker() {
    }

    public static void start(Context context, ResultCallback2<Void> callback) {
        throw new UnsupportedOperationException("[ubee-banner]");
    }

    public static AnalyticsTracker getInstance(Context context) {
        throw new UnsupportedOperationException("[ubee-banner]");
    }

    public long createRequest() {
        throw new UnsupportedOperationException("[ubee-banner]");
    }

    public void setAdType(long requestId, String adType) {
        throw new UnsupportedOperationException("[ubee-banner]");
    }

    public void setPlacement(long requestId, String placementId) {
        throw new UnsupportedOperationException("[ubee-banner]");
    }

    public void setAdId(long requestId, String adId) {
        throw new UnsupportedOperationException("[ubee-banner]");
    }

    public void logRequest(long requestId) {
        throw new UnsupportedOperationException("[ubee-banner]");
    }

    public void logResponse(long requestId, long elapsedMillis) {
        throw new UnsupportedOperationException("[ubee-banner]");
    }

    public void logError(long requestId, AdError error, String message, long elapsedMillis) {
        throw new UnsupportedOperationException("[ubee-banner]");
    }

    public void logError(long requestId, AdError error, Throwable cause, long elapsedMillis) {
        throw new UnsupportedOperationException("[ubee-banner]");
    }

    public void trackAdLoaded(String adId, long elapsedMillis) {
        throw new UnsupportedOperationException("[ubee-banner]");
    }

    public void trackAdError(String adId, AdError error, String message, long elapsedMillis) {
        throw new UnsupportedOperationException("[ubee-banner]");
    }
}
