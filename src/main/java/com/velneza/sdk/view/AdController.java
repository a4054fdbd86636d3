package com.velneza.sdk.view;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.velneza.sdk.common.AdType;
import com.velneza.sdk.common.AgLog;
import com.velneza.sdk.common.DeviceInfo;
import com.velneza.sdk.common.ErrorCode;
import com.velneza.sdk.utils.OfferData;
import com.velneza.sdk.utils.OfferRedirectData;

import java.util.Map;

/**
 * Base for ad controllers. Subclasses load ads in refreshWorker(), which requestAd() and
 * forceRefresh() both call, and report the result through the Listener.
 */
public abstract class AdController {

    /**
     * The abstract type of the ad displayed by the ad controller
     */
    private AdType mAdType;

    /**
     * The name of the placement supported by the ad controller
     */
    private String mPlacementName;

    /**
     * The id of the ad unit requested from the backend
     */
    private String mAdUnitId;

    /**
     * Reward ad type
     */
    private Boolean mIsRewarded;

    /**
     * The platform the app is running on
     */
    private DeviceInfo mPlatform;

    /**
     * The period in seconds between ad refreshes
     * Only applicable if the ad controller supports ad refresh
     */
    private int mRefreshPeriodSeconds;

    /**
     * The ad controller has valid ads to display if this flag is true
     */
    private Boolean mIsReady = false;

    /**
     * The refresh worker is running
     */
    private Boolean mIsRefreshing = false;

    /**
     * The listener that should be called when ad events occur
     */
    private Listener mListener;

    /**
     * Runnable used for periodic refresh
     */
    private Runnable mPeriodicRefreshTask;

    /**
     * Class constructor
     * @param adType - The abstract type of the ad displayed by the ad controller
     * @param placementName - The name of the placement supported by the ad controller
     * @param adUnitId - The id of the ad unit requested from the backend
     * @param isRewarded - Whether this is a reward ad type
     */
    public AdController(@NonNull AdType adType, @NonNull String placementName,
                        @Nullable DeviceInfo platform,
                        @Nullable String adUnitId,
                        Boolean isRewarded) {
        // Both flags start false. Inside this class, mIsReady only ever becomes true, through
        // setReady().
        mAdType = adType;
        mPlacementName = placementName;
        mIsRefreshing = false;
        mIsReady = false;
        mIsRewarded = isRewarded;
        mPlatform = platform;
        mAdUnitId = adUnitId;
    }

    /**
     * Forces the ad controller to refresh
     */
    public void forceRefresh() {
        // Unlike requestAd(), this skips the publisher id check and calls refreshWorker()
        // directly.
        AgLog.d("Forcing ad controller refresh");
        refreshWorker();
    }

    /**
     * @return The type of ad supported by the ad controller
     */
    public AdType getAdType() {
        return mAdType;
    }


    /**
     * @return The ad unit ID used
     */
    protected String getAdUnitId() {
        return mAdUnitId;
    }

    /**
     * @return Whether this is a reward ad type
     */
    public Boolean getIsRewarded() {
        // This is a boxed Boolean, so it returns whatever was passed in, including null.
        return mIsRewarded;
    }

    /**
     * @return The listener that should be called when ad events occur
     */
    public Listener getListener() {
        return mListener;
    }

    /**
     * @return The name of the placement supported by the ad controller
     */
    public String getPlacementName() {
        return mPlacementName;
    }

    /**
     * @return The platform the app is running on
     */
    protected DeviceInfo getPlatform() {
        return mPlatform;
    }

    /**
     * @return The period in seconds between ad refreshes
     */
    protected int getRefreshPeriodSeconds() {
        // Stays 0 until setRefreshPeriodSeconds() is called.
        return mRefreshPeriodSeconds;
    }

    /**
     * Starts loading an ad. The SDK must have been set up before calling this method.
     */
    public void requestAd() {
        AgLog.d("Starting ad loading");
        //Check whether SDK has been setup properly
        if (TextUtils.isEmpty(VelneZa.getInstance().getPublisherId())) {
            throw new IllegalStateException("Setup the SDK by calling VelneZa.getInstance().setup(...) before loading ad");
        }
        refreshWorker();
    }

    /**
     * @return If the ad controller is ready to provide ad data to be displayed
     */
    protected Boolean isReady() {
        return mIsReady;
    }

    /**
     * @return If the ad controller is currently refreshing
     */
    protected Boolean isRefreshing() {
        return mIsRefreshing;
    }

    /**
     * This method is called when the ad controller wants to refresh
     */
    protected abstract void refreshWorker();

    /**
     * The default only logs. Subclasses override it to act on clicks.
     */
    public void registerClick() {
        AgLog.d("Test controller registered click");
    }

    /**
     * The default only logs. Subclasses override it to act on impressions.
     */
    public void registerImpression() {
        AgLog.d("Test controller registered impression");
    }

    /**
     * @param adUnitId The ad unit ID to use
     */
    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    /**
     * @param isRewarded Set whether this is a reward ad or not
     */
    public void setIsRewarded(Boolean isRewarded) {
        mIsRewarded = isRewarded;
    }

    /**
     * @param listener The listener that should be called when ad events occur
     */
    public void setListener(Listener listener) {
        mListener = listener;
    }

    /**
     * @param placementName The name of the placement supported by the ad controller
     */
    public void setPlacementName(String placementName) {
        mPlacementName = placementName;
    }

    /**
     * @param platform The platform the app is running on
     */
    protected void setPlatform(DeviceInfo platform) {
        mPlatform = platform;
    }

    /**
     * Sets that the ad loaded is ready to be displayed.
     * This should be called in the implementing classes when the ad loaded is ready to be presented
     */
    protected void setReady() {
        // One-way. Nothing in this class sets the flag back to false, so isReady() stays true
        // after a later failed load.
        mIsReady = true;
    }

    /**
     * @param refreshPeriodSeconds The period in seconds between ad refreshes
     */
    public void setRefreshPeriodSeconds(int refreshPeriodSeconds) {
        mRefreshPeriodSeconds = refreshPeriodSeconds;
    }

    /**
     * Shuts down the ad controller by stopping its periodic refresh
     */
    public void shutdown() {
        AgLog.d("Shutting down ad controller");
        // In this class stopRefresh() only logs, so shutdown does nothing more unless a subclass
        // overrides stopRefresh().
        stopRefresh();
    }

    /**
     * Starts the periodic refresh if the ad controller needs this functionality
     */
    public void startRefresh() {
        // The base version only logs. Controllers that refresh periodically override it.
        AgLog.d("Starting ad unit refresh");
    }

    /**
     * Stops the periodic refresh if the ad controller needs this functionality
     */
    public void stopRefresh() {
        AgLog.d("Stopping ad unit refresh");
    }

    /**
     * Receives the outcome of each load. Controllers check for a null listener before calling it.
     * The server controller passes the measured request time in loadingTimeMs; the testing
     * controller passes 0.
     */
    public interface Listener {
        void onAdLoadingComplete(AdController adController, String html,
                                 Map<String, OfferRedirectData> offerRedirectDataMap,
                                 Map<String, OfferData> offerDataMap,
                                 Map<String, Object> headers,
                                 long loadingTimeMs);

        void onAdLoadingFailed(AdController adController, ErrorCode errorCode);
    }
}
