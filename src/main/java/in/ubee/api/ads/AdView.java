/*
 * Displays advertisements in a view and keeps them refreshed. loadAd checks the view and the
 * request in mustRequestNewAd. It then either submits an AdObjectRequestTask through
 * InterstitialHolder or, if the last request completed less than the minimum interval ago,
 * schedules a retry for the rest of that interval. A ready ad goes to the parent's loadFrom, whose
 * callbacks in mAdViewControllerListener update mLoadState, register the visualization and start
 * the next refresh. The nested AdRefresher holds the pending refresh task, and attach, detach,
 * visibility, screen and expand/collapse events pause it or resume it with its remaining time.
 */
package in.ubee.api.ads;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import in.ubee.android.R;
import in.ubee.api.Ubee;
import in.ubee.api.ads.core.AdContentView;
import in.ubee.api.ads.core.AdObjectRequestTask;
import in.ubee.api.ads.core.AdViewController;
import in.ubee.api.ads.core.InterstitialHolder;
import in.ubee.api.exception.AdvertisementRequestException;
import in.ubee.api.models.Ad;
import in.ubee.api.models.AdData;
import in.ubee.api.profile.UserProfile;
import in.ubee.private_.AdRequestParams;
import in.ubee.private_.AdRequestValidator;
import in.ubee.private_.AdVisualizer;
import in.ubee.private_.EmptyCheck;
import in.ubee.private_.ErrorReporter;
import in.ubee.private_.LogTags;
import in.ubee.private_.Logger;
import in.ubee.private_.OrientationUtils;
import in.ubee.private_.ScheduledTask;
import in.ubee.private_.TimeUtils;
import in.ubee.private_.UiThread;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A view that requests {@link Ad}s, shows them and, when auto refresh is
 * enabled, requests new ones periodically while it is visible.
 */
public class AdView extends AdContentView {

    /**
     * Default for the ubLoadOnAttach attribute and for views built without attributes; when true,
     * onAttachedToWindow loads an ad once.
     */
    protected static final boolean LOAD_ON_ATTACH_DEFAULT_VALUE = false;

    @Deprecated
    public static final int TIMEOUT_MIN = 5;

    /**
     * Load lifecycle: UNLOADED until the first loadAd, LOADING while a request is out, then LOADED
     * or ON_AD_ERROR. DESTROYED is set by destroy and makes mustRequestNewAd refuse later loads.
     * Scheduling a refresh needs LOADED or ON_AD_ERROR.
     */
    private enum RequestState {
        UNLOADED, LOADING, LOADED, ON_AD_ERROR, DESTROYED
    }

    public static final String TAG = LogTags.tag("AdView");
    /**
     * <p>
     * The minimum time between auto refresh requests.
     * </p>
     */
    public static final int AUTO_REFRESH_INTERVAL_MIN = (Ubee.isEnabled()) ? 30 : 10;

    /**
     * In seconds like the minimum, so setAutoRefreshInterval caps the interval at 30000 seconds.
     */
    public static final int AUTO_REFRESH_INTERVAL_MAX = 30 * 1000;

    /**
     * <p>
     * The default initial time between auto refresh requests.
     * </p>
     */
    public static final int AUTO_REFRESH_INTERVAL_DEFAULT = AUTO_REFRESH_INTERVAL_MIN;
    /**
     * <p>
     * Tells the {@link AdView} not to have auto-refreshing capabilities.
     * </p>
     */
    public static final int AUTO_REFRESH_DISABLED = 0;
    /**
     * Minimum gap between a completed request and the next one, in milliseconds; with a minimum of
     * 30 seconds this is 30000.
     */
    private static final long AUTO_REFRESH_INTERVAL_MIN_IN_MILLIS = AUTO_REFRESH_INTERVAL_MIN * 1000;
    /**
     * Passed as the timeout of every AdRequestParams built in loadAd and reported by getTimeout;
     * setTimeout does not change it.
     */
    private static final int TIMEOUT = 7;
    /**
     * Receives the callbacks of ads shown through the parent's loadFrom. Each outcome updates
     * mLoadState before asking mAdRefresher to schedule, because scheduling checks that state.
     */
    private AdViewController.Listener mAdViewControllerListener = new AdViewController.Listener() {
        @Override
        public void onAdShown() {
            // Showing the ad is reported both as a click of this view and as leaving the
            // application.
            if (mOnClickListener != null) {
                mOnClickListener.onClick(AdView.this);
            }

            if (mAdViewListener != null) {
                mAdViewListener.onAdLeftApplication(AdView.this);
            }
        }

        @Override
        public void onAdFailed(AdError error) {
            mLoadState = RequestState.ON_AD_ERROR;
            notifyAdError(error);
            // A failure while showing restarts the refresh with the full interval, so another ad
            // is tried later.
            mAdRefresher.startRefresh();
        }

        @Override
        public final void onAdLoaded(AdData ad) {
            // The completion time feeds the rate limit in loadAd. LOADED must be set before
            // registerVisualization, which does nothing unless isLoaded is true.
            mRequestCompletedTimestamp = SystemClock.elapsedRealtime();
            mAdVisualizationManager = new AdVisualizer(ad);
            mLoadState = RequestState.LOADED;
            registerVisualization();
            Logger.debug("AdView is ready");
            mAdRefresher.startRefresh();
            if (mAdViewListener != null) {
                mAdViewListener.onAdViewReady(AdView.this);
            }
        }

        @Override
        public void onAdExpanded() {
            // Refresh stays paused until the ad collapses, so a new ad does not replace an expanded one.
            mResizedOrExpanded = true;
            mAdRefresher.pauseRefresh();
        }

        @Override
        public void onAdDismissed() {
            // Back from full screen: the expanded ad has collapsed.
            onAdClosed();
        }

        @Override
        public void onAdClosed() {

            // Acts only after an expand: an ad that arrived while expanded is shown now, and its
            // own onAdLoaded restarts the refresh; otherwise the paused refresh resumes with its
            // remaining time.
            if (mResizedOrExpanded) {
                mResizedOrExpanded = false;
                if (mAdToLoadAfterCollapsing != null) {
                    loadFrom(mAdToLoadAfterCollapsing, mAdViewControllerListener);
                    mAdToLoadAfterCollapsing = null;
                } else {
                    mAdRefresher.resumeRefresh();
                }
            }
        }
    };

    private boolean mLoadOnAttach;
    private AdVisualizer mAdVisualizationManager;
    private RequestState mLoadState;
    private BroadcastReceiver mScreenStateReceiver;
    private OnClickListener mOnClickListener;
    private AdViewListener mAdViewListener;
    private AdRefresher mAdRefresher;
    /**
     * elapsedRealtime of the last completed request, set on load success and on request error; 0
     * until the first one completes.
     */
    private long mRequestCompletedTimestamp;
    private long mRequestStartedTimestamp;
    /**
     * Request of the last accepted loadAd call; the refresher reloads with it.
     */
    private AdRequest mAdRequest;
    /**
     * Seconds between refreshes: 0 for disabled, otherwise between AUTO_REFRESH_INTERVAL_MIN and
     * AUTO_REFRESH_INTERVAL_MAX.
     */
    private int mAutoRefreshInterval;
    /**
     * Ad received while the current ad was expanded; shown by onAdClosed or dropped by destroy.
     */
    private AdData mAdToLoadAfterCollapsing;
    /**
     * True from onAdExpanded until onAdClosed; while true, new ads are stashed instead of shown.
     */
    private boolean mResizedOrExpanded;

    public AdView(Context context) {
        super(context);
        init(context, null);
    }

    public AdView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public AdView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    @SuppressLint("NewApi")
    public AdView(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    /**
     * In the layout editor nothing is set up, which is why the callbacks below check isInEditMode.
     * The interval is set before the AdRefresher is built, since its constructor reads it as the
     * first remaining time. The refresher exists before the attributes are applied, since
     * setAutoRefreshInterval may pause it.
     */
    private void init(final Context context, final AttributeSet attrs) {
        if (isInEditMode()) {
            return;
        }

        mLoadOnAttach = LOAD_ON_ATTACH_DEFAULT_VALUE;
        mAutoRefreshInterval = AUTO_REFRESH_INTERVAL_DEFAULT;
        mAdRefresher = new AdRefresher(this);
        mLoadState = RequestState.UNLOADED;
        if (attrs != null) {
            final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ubAdView);
            setLoadOnAttach(typedArray.getBoolean(R.styleable.ubAdView_ubLoadOnAttach, LOAD_ON_ATTACH_DEFAULT_VALUE));
            setAutoRefreshInterval(typedArray.getInteger(R.styleable.ubAdView_ubAutoRefreshInterval, AUTO_REFRESH_INTERVAL_DEFAULT));
            typedArray.recycle();
        }
    }

    /**
     * Returns true only when the SDK version is valid, the ads feature is active, the view is
     * neither destroyed nor loading and AdRequestValidator accepts it. The other failures set
     * ON_AD_ERROR first and then start the refresh, so a retry is scheduled whenever isRefreshable
     * holds. A destroyed view only reports REQUEST_INVALID, and a loading one only logs.
     */
    private boolean mustRequestNewAd() {
        boolean result = false;
        if (EmptyCheck.isSdkVersionValid()) {
            if (Ubee.Feature.ADS.isActive()) {

                if (mLoadState != RequestState.DESTROYED) {
                    if (mLoadState != RequestState.LOADING) {
                        try {
                            AdRequestValidator.validate(this);
                            result = true;
                        } catch (final AdvertisementRequestException e) {
                            mLoadState = RequestState.ON_AD_ERROR;
                            Logger.error("AdView.loadAd() failed. Invalid request with error: " + e.getFormattedMessage());
                            notifyAdError(AdError.REQUEST_INVALID);
                            mAdRefresher.startRefresh();
                        }
                    } else {
                        Logger.error("Last AdView.loadAd() was ignored. AdView is already loading.");
                    }
                } else {
                    Logger.error("AdView.loadAd() failed. AdView already destroyed");
                    notifyAdError(AdError.REQUEST_INVALID);
                }
            } else {
                mLoadState = RequestState.ON_AD_ERROR;
                Logger.error("AdView.loadAd() failed. The SDK is in a invalid state. " + "Check the log for the error that caused it");
                notifyAdError(AdError.INTERNAL_ERROR);
                mAdRefresher.startRefresh();
            }
        } else {
            mLoadState = RequestState.ON_AD_ERROR;
            Logger.error("AdView.loadAd() failed. Invalid SDK version." );
            notifyAdError(AdError.INVALID_SDK_VERSION);
            mAdRefresher.startRefresh();
        }

        return result;
    }

    private void notifyAdError(AdError error) {
        Logger.error("AdView error: (" + error + ")");
        if (mAdViewListener != null) {
            mAdViewListener.onAdError(this, error);
        }
    }

    /**
     * Registers at most one receiver, and only when auto refresh is enabled and the view is
     * attached; it runs on attach and whenever the interval changes. Screen off pauses the refresh
     * and ACTION_USER_PRESENT resumes it, both only while the view is shown. Any Throwable is
     * reported instead of thrown.
     */
    private void registerScreenStateBroadcastReceiver() {

        if (EmptyCheck.isSdkVersionValid()) {
            try {
                if (mScreenStateReceiver == null && isAutoRefreshEnabled() && isAttachedToWindow()) {
                    mScreenStateReceiver = new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context context, Intent intent) {
                            if (AdView.this.isShown() && intent != null) {
                                String action = intent.getAction();
                                if (Intent.ACTION_USER_PRESENT.equals(action)) {
                                    mAdRefresher.resumeRefresh();
                                } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                                    mAdRefresher.pauseRefresh();
                                }
                            }
                        }
                    };

                    IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
                    filter.addAction(Intent.ACTION_USER_PRESENT);

                    getContext().registerReceiver(mScreenStateReceiver, filter);
                }
            } catch (Throwable t) {
                ErrorReporter.report(TAG, t, Ubee.Feature.ADS);
            }
        }
    }

    /**
     * Registers only while the ad is loaded, attached, shown and in a supported orientation. It is
     * retried on load, attach, becoming visible and resume, so whichever of these comes last does
     * the registration.
     */
    private void registerVisualization() {
        if (isLoaded() && mAdVisualizationManager != null) {
            if (isAttachedToWindow() && isShown() && OrientationUtils.isSupportedOrientation(getContext())) {
                mAdVisualizationManager.register(getContext());
            }
        }
    }

    private void requestAd(final AdRequestParams requestParams) {
        // LOADING is set before submitting so that loadAd calls arriving meanwhile are ignored by
        // mustRequestNewAd.
        mLoadState = RequestState.LOADING;
        InterstitialHolder.submit(new AdObjectRequestTask(getContext(), requestParams) {
            @Override
            public void onAdError(AdError error) {
                // Errors count as completed requests for the loadAd rate limit, and the refresh
                // retries after the full interval.
                mRequestCompletedTimestamp = SystemClock.elapsedRealtime();
                mLoadState = RequestState.ON_AD_ERROR;
                notifyAdError(error);
                mAdRefresher.startRefresh();
            }

            @Override
            public void onAdReady(final AdData ad) {
                // While an ad is expanded, the new one waits in mAdToLoadAfterCollapsing; the
                // state still becomes LOADED so later loads are not blocked as loading.
                if (!mResizedOrExpanded) {
                    loadFrom(ad, mAdViewControllerListener);
                } else {
                    // Shown once the expanded ad is collapsed again
                    mAdToLoadAfterCollapsing = ad;
                    mLoadState = RequestState.LOADED;
                }
            }
        });
    }

    /**
     * Failures of unregisterReceiver are ignored. The field is cleared only after a successful
     * unregister, so a later attach can register again.
     */
    private void unregisterScreenStateBroadcastReceiver() {
        if (mScreenStateReceiver != null) {
            try {
                getContext().unregisterReceiver(mScreenStateReceiver);
                mScreenStateReceiver = null;
            } catch (Exception e) {
            }
        }
    }

    /**
     * DESTROYED is set first so any later loadAd is refused. Pausing and disabling auto refresh
     * stop pending and future refreshes, since isRefreshable needs auto refresh enabled. Nothing
     * happens when the SDK version is invalid.
     */
    @Override
    public void destroy() {

        if (EmptyCheck.isSdkVersionValid()) {
            EmptyCheck.trace("AdView onDestroy method");
            mLoadState = RequestState.DESTROYED;
            mAdRefresher.pauseRefresh();
            mAdToLoadAfterCollapsing = null;
            setAutoRefreshDisabled();
            unregisterScreenStateBroadcastReceiver();
            setVisibility(GONE);
            super.destroy();
        }
    }

    public int getAutoRefreshInterval() {
        return mAutoRefreshInterval;
    }

    /**
     * Converts the stored seconds, e.g. 30 to 30000.
     */
    public long getAutoRefreshIntervalInMillis() {
        return TimeUnit.SECONDS.toMillis(getAutoRefreshInterval());
    }

    @Deprecated
    public int getTimeout() {
        return TIMEOUT;
    }

    /**
     * Any non-zero interval counts; the setter stores 0 for every value at or below 0.
     */
    public boolean isAutoRefreshEnabled() {
        return mAutoRefreshInterval != AUTO_REFRESH_DISABLED;
    }

    /**
     * <p>
     * This means that it's waiting for an {@link Ad} to be returned from the
     * server.
     * </p>
     *
     * @see #isLoaded()
     */
    public final boolean isLoading() {
        return mLoadState == RequestState.LOADING;
    }

    public final boolean isLoaded() {
        return mLoadState == RequestState.LOADED;
    }

    /**
     * Loads an ad using the saved {@link UserProfile}.
     */
    public final void loadAd() {
        // Without the ads feature the request stays null, and loadAd(AdRequest) then reports
        // INTERNAL_ERROR from mustRequestNewAd while the feature is still inactive.
        AdRequest request = null;
        if (Ubee.Feature.ADS.isActive()) {
            request = new AdRequest();
            request.setUserProfile(UserProfile.getSavedProfile(getContext()));
        }
        loadAd(request);
    }

    /**
     * After mustRequestNewAd accepts, the request is kept for later refreshes. It is sent at once
     * when no request has completed yet or the minimum interval has passed; otherwise a refresh is
     * scheduled for the rest. With a 30 s minimum and the last request completed 12 s ago, the
     * refresh fires after 30000 - 12000 = 18000 ms and calls loadAd again with the stored request.
     */
    public final void loadAd(final AdRequest adRequest) {
        mRequestStartedTimestamp = SystemClock.elapsedRealtime();
        Logger.debug("Loading AdView" + (adRequest != null ? (". " + adRequest) : ""));

        if (mustRequestNewAd()) {
            // Cancelled first because scheduleRefresh refuses while a refresh is pending, and the
            // branches below may schedule one.
            mAdRefresher.pauseRefresh();
            mAdRequest = adRequest;
            // A timestamp of 0 means no request has completed yet, whatever the uptime.
            if (mRequestCompletedTimestamp == 0
                    || TimeUtils.hasElapsed(mRequestCompletedTimestamp, AUTO_REFRESH_INTERVAL_MIN_IN_MILLIS)) {
                requestAd(new AdRequestParams(getType(), mAdRequest, TIMEOUT));
            } else {
                long elapsedTimeSinceLastRequest = SystemClock.elapsedRealtime() - mRequestCompletedTimestamp;
                // Scheduled only if isRefreshable holds (shown, attached, auto refresh enabled,
                // loaded or in error); otherwise no retry is queued.
                mAdRefresher.startRefreshIn(AUTO_REFRESH_INTERVAL_MIN_IN_MILLIS - elapsedTimeSinceLastRequest);
            }
        }
    }

    @Deprecated
    public void loadFrom(final Ad ad) {
        // Shows a given ad directly, without a request, the checks of mustRequestNewAd or the rate
        // limit; its callbacks still go to mAdViewControllerListener.
        super.loadFrom(ad, mAdViewControllerListener);
    }

    @Override
    protected final void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (!isInEditMode()) {
            if (EmptyCheck.isSdkVersionValid()) {
                // Repeated on every attach because detach unregisters the screen receiver.
                registerVisualization();
                registerScreenStateBroadcastReceiver();
            }

            // Loads on attach only before the first load, using AdRequest.defaultRequest rather
            // than the saved profile; the call is posted 50 ms later instead of run during attach.
            if (mLoadState == RequestState.UNLOADED && mLoadOnAttach) {
                Runnable command = new Runnable() {
                    @Override
                    public void run() {
                        AdView.this.loadAd(AdRequest.defaultRequest(getContext()));
                    }
                };

                postDelayed(command, 50);
            }
        }
    }

    @Deprecated
    public void onDestroy() {
        destroy();
    }

    @Override
    protected final void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Unregistering and pausing on detach stop refreshes of a view that is off screen; the
        // paused refresher keeps the remaining time for the next resume.
        if (!isInEditMode() && EmptyCheck.isSdkVersionValid()) {
            unregisterScreenStateBroadcastReceiver();
            mAdRefresher.pauseRefresh();
        }
    }

    @Deprecated
    public void onPause() {
        pause(false);
    }

    @Deprecated
    public void onResume() {
        resume();
    }

    @Override
    protected final void onVisibleChanged(final boolean visible) {
        super.onVisibleChanged(visible);
        if (!isInEditMode() && EmptyCheck.isSdkVersionValid()) {
            // Becoming visible registers the visualization and resumes the refresh with its
            // remaining time; becoming hidden pauses it.
            if (visible) {
                registerVisualization();
                mAdRefresher.resumeRefresh();
            } else {
                mAdRefresher.pauseRefresh();
            }
        }
    }

    @Override
    public void pause(boolean clearTracking) {
        // The refresh is paused before the parent pauses; resume runs the parent first, then
        // resumes the refresh and registers the visualization.
        if (EmptyCheck.isSdkVersionValid()) {
            EmptyCheck.trace("AdView onPause method");
            mAdRefresher.pauseRefresh();
            super.pause(clearTracking);
        }
    }

    @Override
    public void resume() {
        if (EmptyCheck.isSdkVersionValid()) {
            EmptyCheck.trace("AdView onResume method");
            super.resume();
            mAdRefresher.resumeRefresh();
            registerVisualization();
        }
    }

    public final void setAdListener(AdViewListener listener) {
        mAdViewListener = listener;
    }

    @Deprecated
    public void setTimeout(final int timeOut) {
        // The timeout is fixed; the given value is ignored.
    }

    public void setAutoRefreshDisabled() {
        setAutoRefreshInterval(AUTO_REFRESH_DISABLED);
    }

    /**
     * Clamps the value: -5 or 0 disable auto refresh and pause any pending refresh, 5 becomes
     * AUTO_REFRESH_INTERVAL_MIN, 40000 becomes 30000, and 45 stays 45. A pending refresh keeps its
     * delay; the new interval applies from the next startRefresh. Enabling while attached also
     * registers the screen receiver.
     */
    public void setAutoRefreshInterval(final int seconds) {
        if (seconds <= AUTO_REFRESH_DISABLED) {
            mAutoRefreshInterval = AUTO_REFRESH_DISABLED;
            mAdRefresher.pauseRefresh();
        } else if (seconds < AUTO_REFRESH_INTERVAL_MIN) {
            mAutoRefreshInterval = AUTO_REFRESH_INTERVAL_MIN;
        } else if (seconds > AUTO_REFRESH_INTERVAL_MAX) {
            mAutoRefreshInterval = AUTO_REFRESH_INTERVAL_MAX;
        } else {
            mAutoRefreshInterval = seconds;
        }
        registerScreenStateBroadcastReceiver();
    }

    @Override
    public void setOnClickListener(final OnClickListener listener) {
        // Only stored, not passed to the parent View, so it is called from onAdShown rather than
        // by taps on the view.
        mOnClickListener = listener;
    }

    public void setLoadOnAttach(boolean toLoadOnAttach) {
        this.mLoadOnAttach = toLoadOnAttach;
    }

    /**
     * Schedules the auto refresh of an {@link AdView} and keeps the remaining
     * time when the refresh is paused.
     */
    protected static class AdRefresher {

        /**
         * Task currently scheduled on the UI thread, or null.
         */
        private ScheduledTask refreshTask;
        /**
         * Weak so a scheduled task does not keep the view reachable; each use checks for null.
         */
        private WeakReference<AdView> viewRef;
        /**
         * True from scheduling until the task runs or is cancelled. The compare-and-set calls keep
         * at most one task scheduled and let only one pause subtract elapsed time.
         */
        private AtomicBoolean refreshPending = new AtomicBoolean(false);
        /**
         * Delay that resumeRefresh schedules; startRefreshIn sets it and pauseRefresh shrinks it
         * by the time already waited.
         */
        private long remainingMillis;
        /**
         * elapsedRealtime when the current task was scheduled.
         */
        private long refreshStartedAt;

        public AdRefresher(final AdView view) {
            // The view's interval must already be set, since it becomes the first remaining time.
            remainingMillis = view.getAutoRefreshIntervalInMillis();
            viewRef = new WeakReference<AdView>(view);
        }

        /**
         * Schedules only for a refreshable view with no task pending, and returns whether it did,
         * so callers update their state only on success.
         */
        private boolean scheduleRefresh(long millis) {
            boolean success = false;
            if (isRefreshable(viewRef.get())) {
                if (refreshPending.compareAndSet(false, true)) {

                    refreshTask = new ScheduledTask() {
                        @Override
                        public void execute() {
                            // Cleared before loadAd, so the pauseRefresh inside it finds nothing
                            // to cancel and later calls can schedule again.
                            refreshPending.set(false);
                            AdView adView = viewRef.get();
                            // When the task fires, a view in error still reloads even if hidden or
                            // detached; otherwise it must be shown and attached.
                            if (isViewActive(adView)) {
                                adView.loadAd(adView.mAdRequest);
                            } else {
                                Logger.debug("AdView refresh was canceled. AdView is not visible.");
                            }
                            refreshTask = null;
                        }
                    };
                    UiThread.schedule(refreshTask, millis, TimeUnit.MILLISECONDS);
                    refreshStartedAt = SystemClock.elapsedRealtime();
                    success = true;
                }
            }

            return success;
        }

        /**
         * UNLOADED, LOADING and DESTROYED views, hidden or detached views, disabled auto refresh
         * and unsupported orientations all prevent scheduling.
         */
        private static boolean isRefreshable(@Nullable AdView adView) {
            return adView != null && adView.isShown() && adView.isAutoRefreshEnabled() && adView.isAttachedToWindow()
                    && OrientationUtils.isSupportedOrientation(adView.getContext())
                    && (adView.isLoaded() || adView.mLoadState == RequestState.ON_AD_ERROR);
        }

        private static boolean isViewActive(@Nullable AdView adView) {
            boolean active = false;

            if (adView != null) {
                if (OrientationUtils.isSupportedOrientation(adView.getContext())) {
                    if ((adView.isShown() && adView.isAttachedToWindow()) || adView.mLoadState == RequestState.ON_AD_ERROR) {
                        active = true;
                    }
                }
            }

            return active;
        }

        /**
         * Returns false when nothing was pending, so pauseRefresh does not subtract elapsed time
         * twice.
         */
        private boolean cancelRefresh() {
            boolean success = false;
            if (refreshPending.compareAndSet(true, false)) {
                if (refreshTask != null) {
                    refreshTask.cancel();
                    refreshTask = null;
                }
                success = true;
            }

            return success;
        }

        /**
         * Schedules with the view's full interval; does nothing once the view has been collected.
         */
        public boolean startRefresh() {
            boolean success = false;
            AdView adView = viewRef.get();
            if (adView != null) {
                success = startRefreshIn(adView.getAutoRefreshIntervalInMillis());
            }

            return success;
        }

        public boolean startRefreshIn(long millis) {
            boolean success = scheduleRefresh(millis);
            if (success) {
                remainingMillis = millis;
                Logger.debug("AdView refresh was started. Will refresh in " + remainingMillis + "ms.");
            }

            return success;
        }

        public boolean resumeRefresh() {
            // Reuses remainingMillis as last set or reduced, e.g. 18000 after a 30000 ms wait was
            // paused 12000 ms in.
            boolean success = scheduleRefresh(remainingMillis);
            if (success) {
                Logger.debug("AdView refresh was resumed. Will refresh in " + remainingMillis + "ms.");
            }

            return success;
        }

        public boolean pauseRefresh() {
            boolean success = cancelRefresh();
            if (success) {
                long time = SystemClock.elapsedRealtime() - refreshStartedAt;
                // Clamped at 0: with 5000 ms remaining and 7000 ms elapsed it stores 0, not -2000,
                // so the next resume schedules with no delay.
                remainingMillis = Math.max(0, remainingMillis - time);
                Logger.debug("AdView refresh was paused " + remainingMillis + "ms before refreshing.");
            }

            return success;
        }

    }

}
