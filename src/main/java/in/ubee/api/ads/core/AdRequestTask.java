/*
 * Base task that sends one ad request and reports its outcome through abstract callbacks. execute
 * initializes the SDK and rejects the request when the ADS feature is inactive or no AdType is
 * set. Otherwise it records the request in AnalyticsTracker, requests location updates, attaches
 * device info and sends either an ad conversion or an ad event through AdServiceRequests. A
 * successful response goes to parseAd and then the subclass's onAdObject. A failure is logged with
 * its elapsed time and turned into an AdError, which is posted to onAdError and dropped if the
 * task has been cancelled.
 */
package in.ubee.api.ads.core;

import android.content.Context;
import android.os.SystemClock;

import in.ubee.api.Ubee;
import in.ubee.api.UbeeInitializer;
import in.ubee.api.ads.AdError;
import in.ubee.api.ads.AdType;
import in.ubee.api.exception.AdvertisementException;
import in.ubee.models.exceptions.InvalidMappingException;
import in.ubee.private_.AdConverter;
import in.ubee.private_.AdRequestConfig;
import in.ubee.private_.AdRequestParams;
import in.ubee.private_.AnalyticsTracker;
import in.ubee.private_.BaseTask;
import in.ubee.private_.DeviceInfo;
import in.ubee.private_.ErrorReporter;
import in.ubee.private_.LocationUpdates;
import in.ubee.private_.Logger;
import in.ubee.private_.LogTags;
import in.ubee.private_.ResultCallback;
import in.ubee.resources.exception.InternalErrorException;
import in.ubee.resources.exception.UbeeException;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AdRequestTask extends BaseTask {

    protected static final String TAG = LogTags.tagFor(AdRequestTask.class.getSimpleName());

    /**
     * tracker, requestId and startTime are set only inside execute. Until then tracker is null,
     * which is why every failure path checks it.
     */
    private AdRequestParams requestParams;

    private AnalyticsTracker tracker;
    private long requestId;
    private Context context;
    private long startTime;

    public AdRequestTask(Context context, AdRequestParams requestParams) {
        // Only the application context is kept, not the given context, which may be an Activity; a
        // null context throws here.
        this.context = context.getApplicationContext();
        this.requestParams = requestParams;
    }

    private void notifyFailure(AdError error, String message) {
        if (tracker != null) {
            // Elapsed time is measured from startTime; for example, a start at 1000 ms and a
            // failure at 1250 ms logs 250 ms. When ADS is inactive, tracker is still null and
            // nothing is logged.
            tracker.logError(requestId, error, message, SystemClock.elapsedRealtime() - startTime);
        }
        notifyError(error);
    }

    /**
     * Lets an AdvertisementException carry a load state to onAdParsed. Any error here is swallowed
     * so that the generic failure handling still runs.
     */
    private void handleAdException(Throwable t) {
        try {
            if (t instanceof AdvertisementException) {
                AdLoadState state = AdConverter.toLoadState((AdvertisementException) t);
                if (state != null) {
                    onAdParsed(state);
                }
            }
        } catch (Throwable ignore) {
        }
    }

    private void handleRequestFailure(Throwable t) {
        AdError error = AdError.fromThrowable(t);
        if (tracker != null) {
            tracker.logError(requestId, error, t, SystemClock.elapsedRealtime() - startTime);
        }
        notifyError(error);
    }

    /**
     * Handles unexpected failures: it logs with a null AdError, then reportError decides whether
     * the throwable also goes to ErrorReporter.
     */
    private void handleFailure(Throwable t) {
        if (tracker != null) {
            tracker.logError(requestId, null, t, SystemClock.elapsedRealtime() - startTime);
        }
        reportError(t);
    }

    @Override
    public void execute() {
        try {
            // The SDK is initialized before the ADS feature check, because that check depends on
            // initialization state.
            UbeeInitializer.initialize(getContext(), Ubee.Feature.SDK);

            if (!Ubee.Feature.ADS.isActive()) {
                Logger.warn("AdRequest has failed. Invalid application state. " +
                        "Check your log for more details");
                notifyFailure(AdError.INTERNAL_ERROR, "Invalid application state");
                return;
            }

            // Timing starts only after the feature check passes, which is the first point where
            // the tracker will exist.
            startTime = SystemClock.elapsedRealtime();

            tracker = AnalyticsTracker.getInstance(context);
            requestId = tracker.createRequest();

            AdType adType = getRequestParams().getAdType();
            if (adType == null) {
                Logger.warn("AdRequest has failed. Missing AdType");
                notifyFailure(AdError.REQUEST_INVALID, "Missing AdType");
                return;
            }

            tracker.setAdType(requestId, adType.getValue());
            tracker.setPlacement(requestId, requestParams.getPlacementId());
            tracker.logRequest(requestId);

            LocationUpdates.request(context);
            requestParams.setDeviceInfo(DeviceInfo.collect(context));

            // Cancellation is checked once before sending. After that point it only suppresses the
            // posted callbacks.
            if (isCancelled()) {
                return;
            }

            ResultCallback<JSONObject> callback = new ResultCallback<JSONObject>() {
                @Override
                public void onFailure(UbeeException e) {
                    try {
                        // The load state is delivered first, so onAdParsed runs before the posted
                        // onAdError.
                        handleAdException(e);
                        handleRequestFailure(e);
                    } catch (Throwable t) {
                        handleFailure(t);
                    }
                }

                @Override
                public void onSuccess(JSONObject data) {
                    try {
                        tracker.logResponse(requestId, SystemClock.elapsedRealtime() - startTime);
                        // The id field is optional; without it, no ad id is recorded for this
                        // request.
                        if (data.has("id")) {
                            String adId = data.getString("id");
                            tracker.setAdId(requestId, adId);
                        }
                        // parseAd runs before onAdObject and swallows its own errors, so a bad
                        // load state never blocks onAdObject.
                        parseAd(data);
                        onAdObject(data, requestId);
                    } catch (Throwable t) {
                        handleFailure(t);
                    }
                }
            };

            // AdRequestConfig params are sent as conversions, and any other params are sent as ad
            // events.
            if (getRequestParams() instanceof AdRequestConfig) {
                AdServiceRequests.postAdConversion(getContext(), getRequestParams(), callback);
            } else {
                AdServiceRequests.postAdEvent(getContext(), getRequestParams(), callback);
            }
        } catch (Throwable t) {
            handleFailure(t);
        }
    }

    @Override
    protected void onFinished() {
        // Override me
    }

    public void onAdParsed(AdLoadState state) {
        // Override me
    }

    protected void reportError(Throwable t) {
        AdError error = AdError.fromThrowable(t);

        // Only InternalErrorException or throwables that are not UbeeException reach
        // ErrorReporter. Any other UbeeException just becomes an AdError for the listener.
        if (t instanceof InternalErrorException || !(t instanceof UbeeException)) {
            ErrorReporter.report(TAG, t, Ubee.Feature.ADS, true);
        }

        notifyError(error);
    }

    protected void notifyError(final AdError error) {
        // The cancellation check runs when the posted task executes, so an error that is already
        // queued is still dropped if the task is cancelled first.
        post(new Runnable() {
            @Override
            public void run() {
                if (!isCancelled()) {
                    onAdError(error);
                }
            }
        });
    }

    /**
     * Although it declares checked exceptions, every Throwable is caught inside, so callers never
     * receive them; a null state means there is nothing to report.
     */
    protected void parseAd(JSONObject data) throws InvalidMappingException, JSONException {
        try {
            AdLoadState state = AdConverter.toLoadState(data);
            if (state != null) {
                onAdParsed(state);
            }
        } catch (Throwable t) {
        }
    }

    protected abstract void onAdObject(JSONObject ad, long requestId) throws Throwable;

    public abstract void onAdError(AdError error);

    protected AdRequestParams getRequestParams() {
        return requestParams;
    }

    protected Context getContext() {
        return context;
    }
}
