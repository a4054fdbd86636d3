/*
 * Keeps one cached video ad for each key of ad type, placement, platform, ad unit and rewarded
 * flag, held in a static map. cache() creates or restarts an instance, which gets ad HTML either
 * from a saved file or through its AdController. handleHtmlReady then applies the response
 * headers, downloads the video into an external cache folder, points the HTML at the local file
 * and pre-renders it in a web view before the state becomes READY. show() launches VideoAdActivity
 * for a READY instance and at once starts caching the next ad; activity results come back through
 * sendEventsToListeners. Two static timers restart failed instances, with backoff after no-match
 * responses, and prune old or surplus .mp4 files, while persisted VelneZa properties hold the
 * impression, click and play counters that can block requests or limit plays.
 */
package com.velneza.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.velneza.sdk.common.AdType;
import com.velneza.sdk.common.AgLog;
import com.velneza.sdk.common.DeviceInfo;
import com.velneza.sdk.common.DeviceOrientation;
import com.velneza.sdk.common.ErrorCode;
import com.velneza.sdk.rest.AdApiServiceSimple;
import com.velneza.sdk.rest.ApiFactory;
import com.velneza.sdk.utils.GlobalSettings;
import com.velneza.sdk.utils.OfferData;
import com.velneza.sdk.utils.OfferRedirectData;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A basic implementation of a video ad.
 */
public class VideoAd implements TaskDelegate {

    /**
     * Milliseconds (120 s) an instance may stay DOWNLOADING, counted from its last HTML success,
     * before the recovery timer marks it FAILED.
     */
    public static final int MAX_WAIT_BEFORE_FAIL = 120 * 1000;
    /**
     * Set by with(). cache() builds each new instance from it, and the file-system save and read
     * helpers do nothing while it is null.
     */
    private static Context mRootContext;
    /**
     * Cache-only flags by cache key. setIsCacheOnly writes them, and cache() reads one only when
     * it creates the instance for that key.
     */
    private static Map<String, Boolean> isCacheOnlyKeys = new ConcurrentHashMap<String, Boolean>();
    /**
     * Saved HTML file names for each ad kind. Cache-only instances use a variant with a suffix
     * before the extension.
     */
    private static final String ICON_VIDEO_CACHE_HTML_FILENAME = "velneza_icon_video.html";
    private static final String MPU_VIDEO_CACHE_HTML_FILENAME = "velneza_mpu_video.html";
    private static final String INTERSTITIAL_VIDEO_CACHE_HTML_FILENAME = "velneza_interstitial_video.html";
    private static final String REWARDED_VIDEO_CACHE_HTML_FILENAME = "velneza_rewarded_video.html";
    /**
     * Holds the rewarded currency as name|amount. It is written after a rewarded VIDEO pre-render
     * and split back in cache().
     */
    private static final String REWARDED_VIDEO_CACHE_CURRENCY_FILENAME = "velneza_rewarded_video_currency.txt";
    /**
     * cleanupCacheStale deletes a cached .mp4 once its last-modified time is older than this many
     * days.
     */
    private static final long VIDEO_CACHE_EXPIRATION_DAYS = 30; // 1 Month
    /**
     * Serves as both the first delay and the period of the recovery timer.
     */
    private static final int CHECK_CACHE_PERIOD = 30 * 1000; // 30 seconds - in milliseconds
    /**
     * Not final: setNoMatchPlan replaces it with the last plan entry. The recovery timer uses it
     * for no-match counts that have no entry in the map.
     */
    private static int NEXT_NO_MATCH_MAX_PERIOD = 3 * 60 * 60 * 1000; // 3 Hours
    /**
     * Serves as both the first delay and the period of the cache cleanup timer.
     */
    private static final int CHECK_VIDEO_CACHE_LIMIT_PERIOD = 3 * 60 * 1000; // 3 Minutes
    /**
     * Play-limit timeframe types. Any type other than DAY goes through the hour-window branch.
     */
    private static final String DAY = "Day";
    private static final String HOUR = "Hour";
    /**
     * Set once the first NoMatchRequestPlan header is parsed and shared by all instances, so later
     * plans are ignored for the life of the process.
     */
    private static boolean isNoMatchRequestMapSet = false;

    /**
     * Wait in milliseconds before a failed instance is retried after the given count of
     * consecutive no-match responses. Counts start at 1.
     */
    private static Map<Integer, Integer> nextNoMatchRequestMap = new ConcurrentHashMap<Integer, Integer>();
    /**
     * Maximum age in milliseconds of a saved HTML file that cache() may reuse. It is 24 hours
     * unless a VideoMatchResponseExpiration header changes it for all instances.
     */
    private static Integer mVideoMatchResponseExpiration;

    /**
     * Only cache() calls this, and afterwards it sets mKey, the state, and the platform and unit
     * id on the controller.
     */
    private VideoAd(@NonNull Context applicationContext,
     @NonNull AdType type,
     @Nullable String placementName,
     Boolean isRewarded) {
        mAdType = type;
        mPlacementName = placementName;
        mIsRewarded = isRewarded;
        // mApplicationContext keeps the application context, while the controller below receives
        // the context exactly as passed.
        mApplicationContext = applicationContext.getApplicationContext();
        mAdController = AdControllerFactory.getInstance().
         createController(type, placementName, null, null, applicationContext, isRewarded);
        // Sends controller results back to this instance's handleHtmlReady and failure path.
        mAdController.setListener(this.mAdLoadingListener);
        mRetryCount = 0;
    }

    /**
     * Lifecycle: cache() sets DOWNLOADING, a successful pre-render sets READY, show() sets RUNNING
     * and any load failure sets FAILED. cache() restarts an instance only from RUNNING or FAILED.
     */
    enum State{
        READY, DOWNLOADING, RUNNING, FAILED
    }

    /**
     * Read by the recovery timer's thread as well as by the threads that call the static methods.
     */
    protected State mState;
    @Nullable
    protected String mCachedHtml;
    /**
     * The cacheKey string this instance is stored under. It is also the key under which the
     * pre-rendered view is registered in VideoAdViewManager.
     */
    String mKey;
    @Nullable
    DeviceOrientation mVideoFileTilt;
    String mForceOrientation;
    /**
     * Offer maps, taken from the controller response or, for HTML read from a file, extracted from
     * that HTML. Both are handed to the pre-render web view.
     */
    Map<String, OfferRedirectData> mOfferRedirectDataMap;
    Map<String, OfferData> mOfferDataMap;

    /**
     * Copied from isCacheOnlyKeys at creation. It keeps isFirstLoad true, makes
     * getVideoCacheHtmlFileName return a random cache-only name and stops onAdLoaded from saving
     * HTML.
     */
    private boolean isCacheOnly = false;
    /**
     * Set through setSkipVideo and handed to VideoAdActivity in show().
     */
    private boolean mSkipVideo = false;

    private String mPlacementName;
    private AdType mAdType;
    private AdController mAdController;

    private Integer mRetryCount;
    /**
     * Start of the 120 s DOWNLOADING timeout. It is set at construction and again on each HTML
     * response.
     */
    private Long lastHtmlSuccessTimeStamp = System.currentTimeMillis();
    /**
     * onAdLoaded uses it to cap the delay before the success event.
     */
    private Long lastVideoDownloadSuccessTimeStamp = System.currentTimeMillis();
    /**
     * Accepts names ending in .mp4. Both cleanup tasks list the cache folder through it.
     */
    private static FilenameFilter mp4FileFilter;
    private static Timer checkCacheTimerAsync;
    private static TimerTask checkCacheTimerTaskAsync;
    private static Timer checkVideoCacheLimitTimerAsync;
    private static TimerTask checkVideoCacheLimitTimerTaskAsync;
    /**
     * addLoadingListener adds a listener only when the list is empty. Copy-on-write lets the fire
     * methods iterate while listeners are removed.
     */
    protected CopyOnWriteArrayList<VelneZaListener> mListeners = new CopyOnWriteArrayList<>();
    @NonNull
    private final Context mApplicationContext;
    @NonNull
    private Map<Integer, String> mVideoHtmlMap = new HashMap<Integer, String>();
    private Boolean mIsRewarded = true;
    /**
     * Rewards that arrived while no listener was attached. addLoadingListener delivers them.
     */
    private AtomicInteger mPendingRewards = new AtomicInteger(0);

    /**
     * Currency amount and name, taken from the response headers or the saved currency file.
     */
    private int mRewardedUnitsAmount;
    @Nullable
    private String mRewardedUnitsName;

    /**
     * Maximum number of .mp4 files kept in the folder. It is shared by all instances and replaced
     * by any VideoCacheLimit header.
     */
    private static Integer mVideoCacheLimit;
    /**
     * Impression threshold and minimum click ratio used for blocking. Headers set both, and they
     * are persisted on VelneZa so that a first load after a restart reads the last values.
     */
    private int mMaxImpressionCounter = 15;
    private Double mMinCtrAfterClick = 0.01d;

    /**
     * Stays true until cache() first runs for an instance that is not cache-only. While it is
     * true, cache() tries saved HTML before asking the network.
     */
    private boolean isFirstLoad = true;

    /**
     * Play-limit settings from headers. For non-DAY types the count is the window length in hours,
     * and the limit is the number of plays allowed per window. A null limit turns the check off.
     */
    private Integer mVideoPlayTimeframeCount;
    private String mVideoPlayTimeframeType;
    private Integer mVideoPlayTimeframeLimit;
    private String mNoMatchRequestPlan;
    /**
     * Consecutive no-match responses and the time of the latest one. A successful load resets
     * both, and the recovery timer reads them for backoff.
     */
    private int numOfNoMatch = 0;
    private Date lastNoMatchTimestamp;

    static {
        // Default backoff: 1 minute after the first no-match, 1 hour after the second and 3 hours
        // after the third. A NoMatchRequestPlan header may replace these.
        nextNoMatchRequestMap.put(1, 60 * 1000);
        nextNoMatchRequestMap.put(2, 60 * 60 * 1000);
        nextNoMatchRequestMap.put(3, NEXT_NO_MATCH_MAX_PERIOD);
        // mVideoAdMap is declared further down without an initializer, so the map created here is
        // the one that stays in use.
        mVideoAdMap = new ConcurrentHashMap<String, VideoAd>();
        checkCacheTimerAsync = new Timer();
        // Recovery task. It runs on the Timer's own thread every 30 s, after a first 30 s delay.
        checkCacheTimerTaskAsync = new TimerTask() {
            @Override
            public void run() {

                for (String key : mVideoAdMap.keySet()) {
                    VideoAd videoAd = mVideoAdMap.get(key);

                    // A download stuck longer than MAX_WAIT_BEFORE_FAIL becomes FAILED. The state
                    // is checked again inside the block because another thread may have changed it
                    // meanwhile.
                    if (videoAd.mState == State.DOWNLOADING &&
                     (System.currentTimeMillis() - videoAd.lastHtmlSuccessTimeStamp
                      > MAX_WAIT_BEFORE_FAIL)) {
                        synchronized (videoAd.mState) {
                            if (videoAd.mState == State.DOWNLOADING) {
                                videoAd.mState = State.FAILED;
                            }
                        }
                    }
                    // No-match backoff: with numOfNoMatch at 2 the wait is 3,600,000 ms, so a
                    // failed instance is skipped until an hour after its last no-match.
                    if (videoAd != null && videoAd.numOfNoMatch > 0) {
                        Integer sleepTime = nextNoMatchRequestMap.get(videoAd.numOfNoMatch);
                        if (sleepTime == null) {
                            sleepTime = NEXT_NO_MATCH_MAX_PERIOD;
                        }
                        Date now = new Date();
                        // Read once: a no-match or a success may change it meanwhile. A count
                        // whose time is not set yet waits for the next tick.
                        Date lastNoMatch = videoAd.lastNoMatchTimestamp;
                        if (lastNoMatch == null || lastNoMatch.getTime() + sleepTime > now.getTime()) {
                            continue;
                        }
                    }
                    // Calls cache() with the type, rewarded flag and placement, which moves a
                    // FAILED instance to DOWNLOADING and loads it again.
                    if (videoAd.mState == State.FAILED) {
                        AgLog.d("(" +
                         videoAd.mAdType + "|" + videoAd.mIsRewarded + "|" +
                         videoAd.mPlacementName + ") Video ad Failed - Recover it !!!");
                        cache(videoAd.mAdType, videoAd.mIsRewarded, videoAd.mPlacementName);
                    }
                }
            }


        };
        mp4FileFilter = new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return filename.endsWith(".mp4");
            }
        };
        checkVideoCacheLimitTimerAsync = new Timer();
        // Cleanup task: removes expired files first, then trims what is left to the count limit.
        checkVideoCacheLimitTimerTaskAsync = new TimerTask() {
            @Override
            public void run() {
                cleanupCacheStale();
                cleanupCacheLimitFilesCount();
            }
        };
        // Both timers start when the class is first loaded, before any instance exists.
        checkCacheTimerAsync.schedule(
         checkCacheTimerTaskAsync, CHECK_CACHE_PERIOD, CHECK_CACHE_PERIOD);
        checkVideoCacheLimitTimerAsync.schedule(checkVideoCacheLimitTimerTaskAsync,
         CHECK_VIDEO_CACHE_LIMIT_PERIOD, CHECK_VIDEO_CACHE_LIMIT_PERIOD);
        // Default limits: 15 cached videos and a 24-hour reuse window for saved HTML.
        mVideoCacheLimit = 15;
        mVideoMatchResponseExpiration = 24 * 60 * 60 * 1000;
    }

    private static Map<String, VideoAd> mVideoAdMap;

    /**
     * Receives the controller's load result for this instance. The response headers carry the
     * settings that handleHtmlReady applies.
     */
    private AdController.Listener mAdLoadingListener = new AdController.Listener() {
        @Override
        public void onAdLoadingComplete(
         AdController adController,
         String html,
         Map<String, OfferRedirectData> offerRedirectDataMap,
         Map<String, OfferData> offerDataMap,
         Map<String, Object> headers,
         long latency) {

            AgLog.d("(" + mIsRewarded + "|" + mPlacementName + ") " +
             "VideoAd HTML onAdLoadingComplete");
            handleHtmlReady(html, offerRedirectDataMap, offerDataMap, headers);
        }

        @Override
        public void onAdLoadingFailed(AdController adController, ErrorCode e) {
            AgLog.d("(" + mIsRewarded + "|" + mPlacementName + ") " +
             "VideoAd HTML onAdLoadingFailed");
            // Only a no-match error counts toward the backoff. Any other error fails the load
            // without a wait, so the timer retries it on its next tick.
            if (ErrorCode.RESPONSE_NO_MATCH_ERROR.equals(e)) {
                numOfNoMatch++;
                lastNoMatchTimestamp = new Date();
            }
            fireAdLoadingFailedEvent();
        }
    };

    /**
     * Stores the response, applies each known header, then starts the video step. Header values
     * are cast directly, so each must arrive with the type cast here. A missing timeframe type or
     * count falls back to DAY and 1, while other missing headers keep their earlier values.
     */
    private void handleHtmlReady(
     String html, Map<String, OfferRedirectData> offerRedirectDataMap,
     Map<String, OfferData> offerDataMap, Map<String, Object> data) {

        // Restarts the 120 s timeout for the video download that follows.
        lastHtmlSuccessTimeStamp = System.currentTimeMillis();
        this.mCachedHtml = html;
        this.mOfferRedirectDataMap = offerRedirectDataMap;
        this.mOfferDataMap = offerDataMap;

        // Takes effect only for the first plan the process sees; see setNoMatchPlan.
        Object noMatchRequestPlan = data.get("NoMatchRequestPlan");
        if (noMatchRequestPlan != null) {
            mNoMatchRequestPlan = (String) noMatchRequestPlan;
            setNoMatchPlan();
        }

        Object videoCacheLimit = data.get("VideoCacheLimit");
        if (videoCacheLimit != null) {
            // The field is static, so this changes the limit for every instance and for the next
            // cleanup run.
            mVideoCacheLimit = (Integer) videoCacheLimit;
        }

        Object videoPlayPerTimeframeType = data.get("VideoPlayTimeframeType");
        if (videoPlayPerTimeframeType != null) {
            mVideoPlayTimeframeType = (String) videoPlayPerTimeframeType;
        } else {
            mVideoPlayTimeframeType = DAY;
        }

        Object videoPlayTimeframeCount = data.get("VideoPlayTimeframeCount");
        if (videoPlayTimeframeCount != null) {
            mVideoPlayTimeframeCount = (Integer) videoPlayTimeframeCount;
        } else {
            mVideoPlayTimeframeCount = 1;
        }
        Object videoPlayTimeframeLimit = data.get("VideoPlayTimeframeLimit");
        if (videoPlayTimeframeLimit != null) {
            mVideoPlayTimeframeLimit = (Integer) videoPlayTimeframeLimit;
        }

        Object videoTilt = data.get("VideoTilt");
        if (videoTilt != null) {
            mVideoFileTilt = (DeviceOrientation) videoTilt;
        }

        Object videoForceOrientation = data.get("VideoForceOrientation");
        if (videoForceOrientation != null) {
            mForceOrientation = (String) videoForceOrientation;
        }

        Object rewardedUnitsAmount = data.get("RewardedVideoCurrencyAmount");
        if (rewardedUnitsAmount != null) {
            mRewardedUnitsAmount = (Integer) rewardedUnitsAmount;
        }

        Object rewardedUnitsName = data.get("RewardedVideoCurrencyName");
        if (rewardedUnitsName != null) {
            mRewardedUnitsName = (String) rewardedUnitsName;
        }
        Object videoMatchResponseExpiration = data.get("VideoMatchResponseExpiration");
        if (videoMatchResponseExpiration != null) {
            // Also static: this sets the reuse age of every saved HTML file, not just this
            // instance's.
            mVideoMatchResponseExpiration = (Integer) videoMatchResponseExpiration;
        }
        Object maxImpressionCounter = data.get("VideoMaxImpressionsWithoutClick");
        if (maxImpressionCounter != null) {
            mMaxImpressionCounter = (Integer) maxImpressionCounter;
            // Persisted so that cache() can restore it on a first load after a restart.
            VelneZa.getInstance().putIntProperty(
             "maxImpressionCounter", mMaxImpressionCounter);
        }
        Object minCtrAfterClick = data.get("VideoMinCtrAfterClick");
        if (minCtrAfterClick != null) {
            mMinCtrAfterClick = (Double) minCtrAfterClick;
            VelneZa.getInstance().putDoubleProperty(
             "minCtrAfterClick", mMinCtrAfterClick);
        }
        Object videoBrand = data.get("VideoBrand");
        if (videoBrand != null) {
            AgLog.d((Integer) videoBrand + "");
        }
        // The first video link in the HTML decides which file is used. With no link the load fails
        // at once.
        String videoFileUrl = extractVideoRemoteUrl(html);
        if (videoFileUrl != null) {
            downloadingVideoFile(html, videoFileUrl);
        } else {
            AgLog.w("Could not find video link in video HTML");
            fireAdLoadingFailedEvent();
        }
    }

    /**
     * Stops the recovery timer and detaches every listener. The instances stay in the map.
     */
    static void destroy() {

        checkCacheTimerAsync.cancel();
        for (String key : mVideoAdMap.keySet()) {
            VideoAd videoAd = mVideoAdMap.get(key);
            videoAd.mListeners.clear();
        }
    }

    /**
     * Attaches a listener only to an instance that already exists for the key with null platform
     * and unit id. If a listener is already present, the new one is ignored.
     */
    static void addLoadingListener(@NonNull VelneZaListener velneZaListener,
     AdType type, String placementName, Boolean isRewarded) {
        VideoAd videoAd = getVideoAdInstance(null, null, type, placementName, isRewarded);
        if (videoAd != null) {
            if (videoAd.mListeners.size() == 0) {
                videoAd.mListeners.add(velneZaListener);
            }
            // Delivers each reward stored while no listener existed. fireRewardReceived now finds
            // a listener, so it sends the reward rather than counting it again. A negative
            // previous value is put back.
            while (videoAd.mPendingRewards.get() > 0){
                int counter = videoAd.mPendingRewards.getAndDecrement();
                if (counter >= 0) {
                    videoAd.fireRewardReceived();
                } else {
                    videoAd.mPendingRewards.incrementAndGet();
                }
            }
        } else {
            AgLog.e("Instance not exists - please call VelneZa.cache... Before !!!");
        }
    }

    /**
     * Looks the instance up by the key with null platform and unit id.
     */
    static void removeLoadingListener(@NonNull VelneZaListener velneZaListener, AdType type,
     String placementName, Boolean isRewarded) {
        VideoAd videoAd = getVideoAdInstance(null, null, type, placementName, isRewarded);
        if (!checkIfIsNullInstance(videoAd)) {
            videoAd.mListeners.remove(velneZaListener);
        }
    }

    /**
     * False when there is no active connected network or when the lookup throws.
     */
    private static boolean isNetworkAvailable(VideoAd video) {
        boolean result = false;

        try {
            ConnectivityManager conMgr = (ConnectivityManager) video.mApplicationContext.
             getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
            if (activeNetwork != null && activeNetwork.isConnected()) {
                result = true;
            }
        } catch (Exception e) { }

        return result;
    }

    static Boolean show(@NonNull Activity activity, String placementName, Boolean isRewarded) {
        return  show(activity, placementName, isRewarded, null, null, false);
    }

    /**
     * Shows the ad only when isReady passes, and returns whether the activity was launched. The
     * instance goes RUNNING, the impression and play counters are updated, and cache() then starts
     * loading the next ad by moving RUNNING to DOWNLOADING.
     */
    static Boolean show(@NonNull Activity activity, String placementName, Boolean isRewarded,
     DeviceInfo platform, String adUnitId, Boolean isTest) {

        Boolean value;

        if (isReady(platform, adUnitId, AdType.VIDEO, placementName, isRewarded) == false) {
            value = false;
        } else {
            VideoAd videoAd = getVideoAdInstance(platform, adUnitId, AdType.VIDEO, placementName,
             isRewarded);
            AgLog.d("(" + videoAd.mIsRewarded + "|" + videoAd.mPlacementName + ") " +
             "Show Video !!! ############");
            // The key passed here is the one the pre-rendered view was registered under in
            // VideoAdViewManager.
            VideoAdActivity.show(activity, videoAd.mCachedHtml, platform,
             adUnitId, videoAd.mVideoFileTilt, videoAd.mForceOrientation,
             videoAd.mKey, videoAd.mSkipVideo, isTest);
            synchronized (videoAd) {
                videoAd.mState = State.RUNNING;
            }
            // Counted at launch, before the user has watched or clicked the video.
            updateImpressionCounter(videoAd);
            updateUserVideoPlayedProperty(videoAd);
            cache(platform, adUnitId, AdType.VIDEO, placementName, isRewarded);
            value = true;
        }

        return value;
    }

    static Boolean show(@NonNull Fragment fragment, @Nullable String placementName,
     Boolean isRewarded) {
        return  show(fragment, placementName, isRewarded, null, null, false);
    }

    /**
     * Delegates with the fragment's host activity.
     */
    static Boolean show(@NonNull Fragment fragment, @Nullable String placementName,
     @NonNull Boolean isRewarded, @Nullable DeviceInfo platform,
     @Nullable String adUnitId, Boolean isTest) {

        return  show(fragment.getActivity(), placementName, isRewarded, platform, adUnitId, isTest);
    }

    /**
     * True, and logs an error, when no instance exists for the key with null platform and unit id.
     */
    static Boolean checkIfIsNullInstance(AdType type, String placementName,
     Boolean isRewarded) {
        VideoAd videoAd = getVideoAdInstance(null, null, type, placementName, isRewarded);
        return checkIfIsNullInstance(videoAd)? true : false;
    }

    public static Boolean isReady(AdType type, String placementName, Boolean isRewarded) {
        return isReady(null, null, type, placementName, isRewarded);
    }

    /**
     * Checks in order: the instance exists, HTML is present, the play limit is not reached, the
     * video file is still on disk, the network is up and the state is READY. A READY instance
     * whose file was deleted, for example by cleanup, is set FAILED so the recovery timer reloads
     * it.
     */
    static Boolean isReady(@Nullable DeviceInfo platform, @Nullable String adUnitId, AdType type,
     String placementName, Boolean isRewarded) {

        Boolean value;
        VideoAd videoAd = getVideoAdInstance(platform, adUnitId, type, placementName, isRewarded);
        if (checkIfIsNullInstance(videoAd)) {
            value = false;
        } else if (videoAd.mCachedHtml == null) {
            value = false;
        } else if (videoAd.isVideoPlayTimeframeLimitOk() == false) {
            value = false;
        } else if (videoAd.mCachedHtml != null &&
         videoAd.mState == State.READY && !isVideoFileExistsInFileSystem(videoAd)) {
            videoAd.mState = State.FAILED;
            value = false;
        } else if (!isNetworkAvailable(videoAd)) {
            value = false;
        } else if (videoAd.mState == State.READY) {
            value = true;
        } else {
            value = false;
        }

        return value;
    }

    public static Boolean isDownloading(AdType type, Boolean isRewarded) {
        return isDownloading(type, null, isRewarded);
    }

    /**
     * Only reports the state. If no instance exists for the key, it returns false and logs an
     * error.
     */
    public static Boolean isDownloading(AdType type, String placementName, Boolean isRewarded) {
        Boolean value;
        VideoAd videoAd = getVideoAdInstance(null, null, type, placementName, isRewarded);
        if (checkIfIsNullInstance(videoAd)) {
            value = false;
        } else {
            value = (videoAd.mState == State.DOWNLOADING) ?
             true : false;
        }

        return value;
    }

    /**
     * Handles only VideoAdActivity's request code. Events are posted 200 ms later on a Handler
     * bound to the calling thread, so that thread needs a Looper.
     */
    static void sendEventsToListeners(int requestCode, int resultCode, Intent data,
     String placementName, Boolean isRewarded) {
        VideoAd videoAd = getVideoAdInstance(null, null, AdType.VIDEO, placementName, isRewarded);
        if (checkIfIsNullInstance(videoAd)) {
            return;
        }
        AgLog.d("VideoAd.sendEventsToListeners ");
        if (requestCode == VideoAdActivity.ACTIVITY_REQUEST_CODE) {
            boolean isRewardCompleted = VideoAdActivity.isRewardCompleted(data);
            new Handler().postDelayed(new SendEventsTask(videoAd, resultCode,
             isRewardCompleted), 200);
        }
    }

    static void cache(AdType type, Boolean isRewarded, String placementName) {
        cache(null, null, type, placementName, isRewarded);
    }

    /**
     * Creates the instance on the first call, returns early while it is DOWNLOADING or READY, and
     * moves RUNNING or FAILED to DOWNLOADING after checking again under the lock. It then either
     * restores saved HTML or asks the controller for a new ad.
     */
    static void cache(@Nullable DeviceInfo platform, @Nullable String adUnitId, AdType type,
     String placementName, Boolean isRewarded) {

        String key = cacheKey(type, placementName, platform, adUnitId, isRewarded);
        VideoAd videoAd = mVideoAdMap.get(key);
        if (videoAd == null) {
            videoAd = new VideoAd(mRootContext, type, placementName, isRewarded);
            // The key is stored on the instance so that the view registration and later lookups
            // use the same string.
            videoAd.mKey = key;
            mVideoAdMap.put(key, videoAd);
            videoAd.mState = State.DOWNLOADING;
            videoAd.mAdController.setPlatform(platform);
            videoAd.mAdController.setAdUnitId(adUnitId);
            // The flag is read only here, at creation, so calling setIsCacheOnly after the first
            // cache() for a key does not affect that instance.
            videoAd.isCacheOnly = isCacheOnlyKeys.get(key) != null ?
             isCacheOnlyKeys.get(key) : false;
        } else if (videoAd.mState == State.DOWNLOADING ||
         videoAd.mState == State.READY) {
            return;
        } else if (videoAd.mState == State.RUNNING) {
            synchronized (videoAd.mState) {
                if (videoAd.mState != State.RUNNING) {
                    return;
                }
                videoAd.mState = State.DOWNLOADING;
            }
        } else if (videoAd.mState == State.FAILED) {
            synchronized (videoAd.mState) {
                if (videoAd.mState != State.FAILED) {
                    return;
                }
                videoAd.mState = State.DOWNLOADING;
            }
        }

        AgLog.d("(" + videoAd.mIsRewarded + "|" + videoAd.mPlacementName + ") " +
         "Calling to videoAd.mAdController.requestAd()");

        // Cache-only instances keep isFirstLoad true, so every one of their loads reads a saved
        // file again.
        if (videoAd.isFirstLoad) {
            if (videoAd.isCacheOnly == false) {
                videoAd.isFirstLoad = false;
            }
            String cachedHtml = null;
            String fileName = getVideoCacheHtmlFileName(videoAd.mAdType,
             videoAd.mIsRewarded, videoAd.mPlacementName);
            if (fileName != null) {
                cachedHtml = getVideoCacheContentFromFileSystem(fileName);
            }
            // Restores the persisted blocking thresholds before isUserShouldBeBlocked uses them
            // below.
            Integer maxImpressionCounter = VelneZa.getInstance().getIntProperty(
             "maxImpressionCounter");
            if (maxImpressionCounter != null) {
                videoAd.mMaxImpressionCounter = maxImpressionCounter;
            }
            Double minCtrAfterClick = VelneZa.getInstance().getDoubleProperty(
             "minCtrAfterClick");
            if (minCtrAfterClick != null) {
                videoAd.mMinCtrAfterClick = minCtrAfterClick;
            }
            // Saved HTML is used only when getVideoCacheContent found a file younger than
            // mVideoMatchResponseExpiration and the user is not blocked.
            if (cachedHtml != null && !isUserShouldBeBlocked(videoAd)) {

                    AgLog.d("(" +  videoAd.mAdType + "|" + videoAd.mIsRewarded + "|" +
                     videoAd.mPlacementName + ") Take HTML " + fileName + " from FileSystem !!!");

                videoAd.mCachedHtml = cachedHtml;
                videoAd.mOfferRedirectDataMap =
                 OfferRedirectData.extractOfferRedirectData(videoAd.mCachedHtml);
                videoAd.mOfferDataMap = OfferData.extractOfferData(videoAd.mCachedHtml);

                String fileNameCurrency =
                 getVideoCacheCurrencyFileName(videoAd.mAdType, videoAd.mIsRewarded);
                if (fileNameCurrency != null) {
                    String videoCacheCurrencyFileSystem =
                     getVideoCacheContentFromFileSystem(fileNameCurrency);
                    if (videoCacheCurrencyFileSystem != null) {
                        // The file holds name|amount: "coins|50" gives the name coins and the
                        // amount 50. An amount that does not parse leaves the previous amount in
                        // place.
                        String[] videoCacheCurrencySplit = videoCacheCurrencyFileSystem.split("\\|");
                        if (videoCacheCurrencySplit.length == 2) {
                            videoAd.mRewardedUnitsName =  videoCacheCurrencySplit[0] ;
                            try {
                                videoAd.mRewardedUnitsAmount = Integer.parseInt(videoCacheCurrencySplit[1]);
                            } catch (Exception e) { }
                        }
                    }
                }
                // Only the first offer is checked with the server. OfferChecker pre-renders on
                // success and restarts caching on failure, and without offer data the saved HTML
                // is pre-rendered directly.
                if ((videoAd.mOfferDataMap != null) && (videoAd.mOfferDataMap.size() > 0)) {
                    Map.Entry<String, OfferData> offerData = videoAd.mOfferDataMap.entrySet().iterator().next();
                    if (offerData.getValue() != null) {
                        OfferData originalOfferData = offerData.getValue();
                        checkAdvOffer(originalOfferData, new OfferChecker(videoAd)); // renders when the check completes
                    } else {
                        new OfferChecker(videoAd).delayedPreRenderContent();
                    }
                } else {
                    new OfferChecker(videoAd).delayedPreRenderContent();
                }
            } else {
                // A blocked user also reaches this branch when saved HTML exists. requestAd then
                // sends nothing, and the instance stays DOWNLOADING until the timer times it out.
                requestAd(videoAd);
                OfferData.showOfferDataStatusToastMsg(mRootContext,
                 OfferData.CacheStatus.CacheHtmlNotExist);
            }
        } else {
            requestAd(videoAd);
        }
    }

    /**
     * Builds the key as type-placement-platform-adUnit-flag, writing "NULL" for a missing
     * placement or unit id and DeviceInfo.UNKNOWN for a missing platform. For example, placement
     * "lobby" with no platform or unit id, rewarded, joins the type, lobby, the UNKNOWN text, NULL
     * and 1 with dashes. isRewarded must not be null because it is unboxed.
     */
    private static String cacheKey(@NonNull AdType adType,
     @Nullable String placementName,
     @Nullable DeviceInfo platform,
     @Nullable String adUnitId, Boolean isRewarded) {

        return String.format("%s-%s-%s-%s-%d", adType,
         (placementName == null ? "NULL" : placementName),
         (platform != null ? platform.toString() : DeviceInfo.UNKNOWN),
         (adUnitId == null ? "NULL" : adUnitId),
         (isRewarded ? 1 : 0));
    }

    /**
     * Sends no request for a blocked user and leaves the state unchanged.
     */
    private static void requestAd(VideoAd videoAd) {

        if (!isUserShouldBeBlocked(videoAd)) {
            videoAd.mAdController.requestAd();
        }
    }

    /**
     * The listener is called back with the server's verdict on the offer.
     */
    private static void checkAdvOffer(OfferData offerData, AdApiServiceSimple.onDataReceiveListener listener){
        ApiFactory.getInstance().createAdApiService().checkAdvOffer(offerData,listener);
    }

    /**
     * Lookup only; it never creates an instance.
     */
    protected static VideoAd getVideoAdInstance(
     @Nullable DeviceInfo platform,
     @Nullable String adUnitId, AdType type,
     String placementName, Boolean isRewarded) {
         String key = cacheKey(type, placementName, platform, adUnitId, isRewarded);
         return mVideoAdMap.get(key);
    }

    private static Boolean checkIfIsNullInstance(
     @Nullable VideoAd videoAd ) {
        Boolean value;
        if (videoAd == null) {
            AgLog.e("Instance not exists - please call VelneZa.cache... Before !!!");
            value = true;
        } else {
            value = false;
        }

        return value;
    }

    private static boolean isVideoFileExistsInFileSystem(VideoAd videoAd) {
        boolean result = false;
        if (videoAd == null || videoAd.mCachedHtml == null) {
            return false;
        }

        File dir = createCacheFolder();
        if (dir != null) {
            try {
                String videoUrl = videoAd.extractVideoRemoteUrl(videoAd.mCachedHtml);
                if (videoUrl != null) {
                    String fileName = videoUrl.contains(".") ?
                     videoUrl.substring(videoUrl.lastIndexOf("/")) : "";
                    File tempFile = new File(dir.getPath(), fileName);
                    result = tempFile.exists();
                }
            } catch (Exception e) { }
        }

        return result;
    }

    /**
     * The local name is the hash code of the raw URL plus its extension, so the same link always
     * maps to the same file. A URL hashing to 12345 and ending in .mp4 becomes 12345.mp4, and an
     * existing file skips the download.
     */
    private void downloadingVideoFile(String html, String videoFileUrl) {
        AgLog.d("(" + mAdType + "|" + mIsRewarded + "|" + mPlacementName + ") " +
         "Found video url: " + videoFileUrl);
        File dir = createCacheFolder();
        if (dir == null) {
            fireAdLoadingFailedEvent();
            return;
        }

        String fileExtension = videoFileUrl.contains(".") ?
         videoFileUrl.substring(videoFileUrl.lastIndexOf(".")) : "";
        int hashCode = videoFileUrl.hashCode();
        File tempFile =
         new File(dir.getPath(), Integer.toString(hashCode) + fileExtension);
        if (tempFile.exists()) {
            AgLog.i("(" + mIsRewarded + "|" + mPlacementName + ") " +
             "Video file already exists in local storage - uri = " + tempFile.getAbsolutePath());
            // Does the same rewrite as after a download, but at once, since the file is already
            // local.
            mCachedHtml = html.replace(videoFileUrl, Uri.fromFile(tempFile).toString());
            preRenderVideoAdView();
        } else { // Download of the file required.
            // Only the URL that is fetched gets encoded. The hash and the text replaced in the
            // HTML both stay on the raw link.
            videoFileUrl = invalidFileNameCleanup(videoFileUrl);
            AgLog.i("(" + mIsRewarded + "|" + mPlacementName + ") " +
             "Downloading video file from " + videoFileUrl + " to file " +
             tempFile.getAbsolutePath());
            AgLog.d("(" + mIsRewarded + "|" + mPlacementName + "|" +
             mVideoHtmlMap.size() + ") Start Downloading video file : " + videoFileUrl);
            new DownloadVideoFileTask(hashCode, this)
             .execute(videoFileUrl, tempFile.getAbsolutePath());
            // Stored under the hash so the completion callback can find the HTML for this
            // download.
            mVideoHtmlMap.put(hashCode, html);
        }
    }

    /**
     * Deletes .mp4 files last modified more than 30 days ago. 30 × 86,400,000 = 2,592,000,000 ms
     * is beyond the int range, hence the long factors. Any error is logged and ends the run.
     */
    private static void cleanupCacheStale() {
        try {
            File dir = createCacheFolder();
            if (dir == null) {
                return;
            }

            File[] files = dir.listFiles(mp4FileFilter);
            AgLog.d("Starting video cache cleanup with " + files.length + " files");

            long expirationDuration = VIDEO_CACHE_EXPIRATION_DAYS * 24L * 60L * 60L * 1000L;
            long currentTime = new Date().getTime();

            for (File file : files) {
                long expirationTime = file.lastModified() + expirationDuration;
                if (expirationTime < currentTime) {
                    if (file.delete()) {
                        AgLog.d("Deleted file " + file.getAbsolutePath() + " from video cache folder");
                    }
                    else {
                        AgLog.d("Could not delete " + file.getAbsolutePath() + " from video cache folder");
                    }

                }
                else {
                    // The TTL is the number of whole days left, truncated.
                    AgLog.d("File " + file.getAbsolutePath() + " has not yet expired. TTL=" +
                     TimeUnit.MILLISECONDS.toDays(expirationTime - currentTime));
                }
            }

            AgLog.d("Completed video cache cleanup");
            return;
        } catch (Exception ex) {
            AgLog.e("VideoAd.cleanupCacheStale : " + ex);
        }
    }

    /**
     * Keeps the newest mVideoCacheLimit files. With a limit of 15 and 20 files, sorting newest
     * first and deleting from index 15 removes the 5 oldest. Exactly 15 files pass the check, but
     * the loop then deletes none.
     */
    private static void cleanupCacheLimitFilesCount() {
        try {
            File dir = createCacheFolder();
            if (dir == null) {
                return;
            }

            File[] files = dir.listFiles(mp4FileFilter);

            // Check that we have not exceeded the file number limit
            if (files.length < mVideoCacheLimit) {
                AgLog.d("All " + files.length + " cached video files will be kept (below file count limit)");
                return;
            }

            // Sort by descending modification date
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(final File object1, final File object2) {
                    // Sorts newest first, so the oldest files sit at the end of the array.
                    return Long.valueOf(object2.lastModified()).compareTo(object1.lastModified());
                }
            });

            // Remove the oldest files beyond limit
            for (int i = mVideoCacheLimit; i < files.length; i++) {
                AgLog.d("Deleting cached video file \"" + files[i].getAbsolutePath() + "\"");
                if (!files[i].delete()) {
                    AgLog.i("Failed to delete cached video file \"" + files[i].getAbsolutePath() + "\"");
                }
            }
        }
        catch(Exception ex) {
            AgLog.e("VideoAd.cleanupCacheLimitFilesCount : " + ex);
        }
    }

    // Some video URLs contain characters in the file name that must be escaped.
    private String invalidFileNameCleanup(String videoFileUrl) {
        int slashLocation = videoFileUrl.lastIndexOf('/');
        if (slashLocation < 0 && slashLocation < videoFileUrl.length() - 1){
            AgLog.w("Invalid video file URL: " + videoFileUrl);

        } else {

            String onlyHost = videoFileUrl.substring(0, slashLocation + 1);
            String onlyFileName = videoFileUrl.substring(slashLocation + 1, videoFileUrl.length());
            if (!onlyFileName.contains("%")) { // file name not yet encoded
                String encodedFileName;
                try {
                    encodedFileName = URLEncoder.encode(onlyFileName, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    AgLog.w("Could not encode URL \"" + videoFileUrl + "\": " + e.getMessage());
                    // Falls back to the unchanged URL.
                    return videoFileUrl;
                }
                videoFileUrl = onlyHost + encodedFileName;
            }
        }

        return videoFileUrl;
    }

    /**
     * Returns null when there is no external cache dir, or when a plain file already holds the
     * "VelneZa" name. Callers treat null as a failed load.
     */
    private static File createCacheFolder() {
        // The folder sits under the external cache dir of VelneZa's context, not under
        // mRootContext.
        File dir = null;
        try {
            Context context = VelneZa.getInstance().getContext();
            File rootCacheDir = context.getExternalCacheDir();
            if (rootCacheDir == null) {
                AgLog.e("Cannot use video without external storage device !!!");
                return null;
            }
            dir = new File(rootCacheDir, "VelneZa");
            // An existing directory is reused, and a missing one is created with mkdir.
            if (!dir.exists() || !dir.isDirectory()) {
                if (dir.exists() && !dir.isDirectory()) {
                    AgLog.e("Cannot create video cache folder : '" +
                     dir.getAbsolutePath() + "' - File with the same name exists !");
                    dir = null;
                } else {
                    if (!dir.mkdir()) {
                        AgLog.e("Cannot not create video cache folder : '" +
                         dir.getAbsolutePath() + "'");
                        dir = null;
                    }
                }
            }
        } catch (Exception e) {
            AgLog.e("VideoAd.createCacheFolder : " + e);
            dir = null;
        }

        return dir;
    }

    /**
     * Finds the first http, https, ftp or file link that ends in .mp4, .mkv, .flv, .webm, .avi or
     * .wmv, or returns null. The pattern is compiled on every call.
     */
    @Nullable
    private String extractVideoRemoteUrl(String html) {
        Pattern pattern =
         Pattern.compile("(https?|ftp|file)://[-a-zA-Z0-9+&@#/%?=~_|!:," +
          "\\.;\\(\\)]*[^\\.]+\\.(mp4|mkv|flv|webm|avi|wmv)");

        Matcher matcher = pattern.matcher(html);
        String videoUri = null;
        if (matcher.find()) {
            videoUri = matcher.group();
        }

        return videoUri;
    }

    /**
     * DownloadVideoFileTask calls this on the UI thread. On success it replaces the remote link in
     * mCachedHtml with the downloaded file's URI and pre-renders. Otherwise it fails the load,
     * which the recovery timer retries.
     */
    @Override
    public void taskCompletionResult(Boolean result, Integer hashCode, String localUri) {

        if (result) {
            AgLog.d("Completed download of hashCode = " + hashCode);
            String html = mVideoHtmlMap.get(hashCode);
            // Reads the link from mCachedHtml, which still holds the response HTML set in
            // handleHtmlReady, not from the stored map entry.
            String videoFileUrl = extractVideoRemoteUrl(mCachedHtml);
            if (videoFileUrl != null && localUri != null) {
                AgLog.d("(" + mIsRewarded + "|" + mPlacementName + "|" +
                 mVideoHtmlMap.size() + ") Video download finish remove downloadReferenceId=" +
                 hashCode);
                // Drops the pending entry for this download.
                mVideoHtmlMap.remove(hashCode);
                Uri videoFileUri = Uri.fromFile(new File(localUri));
                mCachedHtml = mCachedHtml.replace(videoFileUrl, videoFileUri.toString());
                preRenderVideoAdView();
                // Set after the pre-render starts. onAdLoaded measures the time since this moment.
                lastVideoDownloadSuccessTimeStamp = System.currentTimeMillis();
            } else {
                AgLog.d("Download Failed");
                fireAdLoadingFailedEvent();
            }
        } else {
            AgLog.d("Download Failed");
            fireAdLoadingFailedEvent();
        }
    }

    /**
     * Marks the instance READY and clears the no-match backoff before notifying listeners.
     */
    private void fireAdLoadingSucceededEvent() {
        synchronized (mState) {
            mState = State.READY;
        }
        numOfNoMatch = 0;
        lastNoMatchTimestamp = null;
        for (VelneZaListener listener : mListeners) {
            listener.onAdLoadingSucceeded();
        }
    }

    /**
     * FAILED makes the instance a candidate for the recovery timer.
     */
    private void fireAdLoadingFailedEvent() {
        synchronized (mState) {
            mState = State.FAILED;
            mRetryCount = 0;
        }
        for (VelneZaListener listener : mListeners) {
            listener.onAdLoadingFailed();
        }
    }

    private void fireAdClosedEvent() {
        for (VelneZaListener listener : mListeners) {
            listener.onAdClosed();
        }
    }

    private void fireAdClickedEvent() {
        for (VelneZaListener listener : mListeners) {
            listener.onAdClicked();
        }
    }

    // Without listeners the reward is kept pending until a listener is added.
    private void fireRewardReceived() {
        // With listeners attached, a reward reaches only VelneZaRewardedListener instances of a
        // rewarded ad and is not queued. It is counted as pending only when no listener exists.
        if (mListeners.size() > 0) {
            for (VelneZaListener listener : mListeners) {
                if (listener instanceof VelneZaRewardedListener && mIsRewarded) {
                    ((VelneZaRewardedListener) listener).onRewardedSucceeded(
                     mRewardedUnitsAmount, mRewardedUnitsName);
                }
            }
            return;
        }
        mPendingRewards.incrementAndGet();
    }

    /**
     * Loads mCachedHtml into a new web view built on the application context. Its listener runs
     * once, since it removes itself on load or failure: on load it registers the view under mKey
     * and marks the instance READY; on failure it fails the load.
     */
    private  void preRenderVideoAdView() {
        AgLog.d("#### VideoAd.preRenderVideoAdView for " + mKey);
        final VelneZaVideoWebView velneZaVideoWebView = new VelneZaVideoWebView(
         mApplicationContext, null, mAdType, mPlacementName, mIsRewarded);
        velneZaVideoWebView.setPlatform(mAdController.getPlatform());
        velneZaVideoWebView.addAdViewListener(new VelneZaVideoWebView.VideoListener() {

            @Override
            public void onReplayVideoPress(VelneZaVideoWebView velneZaWebView) {
                // Do nothing
            }

            @Override
            public void onEndVideo(VelneZaVideoWebView velneZaWebView) {
                // Do nothing
            }

            @Override
            public void onAdFailed(VelneZaWebView velneZaWebView, ErrorCode errorCode) {
                // Removing the listener first stops a later event from the same view from firing
                // the failure again.
                velneZaVideoWebView.removeVideoAdListener(this);
                fireAdLoadingFailedEvent();
            }

            @Override
            public void onAdLoaded(VelneZaWebView velneZaWebView) {
                velneZaVideoWebView.removeVideoAdListener(this);
                AgLog.d("#### Called onAdLoaded for key=" + mKey);
                if (velneZaWebView instanceof VelneZaVideoWebView) {
                    VideoAdViewManager.getInstance().setView(mKey,
                     (VelneZaVideoWebView) velneZaWebView);
                    // The delay is the time since the last download success, capped at 100 ms: 30
                    // ms ago gives 30, and 5 s ago gives 100.
                    int delay = (System.currentTimeMillis() - lastVideoDownloadSuccessTimeStamp)
                     < 100 ?
                     (int) (System.currentTimeMillis() - lastVideoDownloadSuccessTimeStamp) : 100;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            fireAdLoadingSucceededEvent();
                        }
                    }, delay);
                    // Saves the HTML, now pointing at the local file, for the next first load.
                    // Cache-only instances never write it.
                    String fileName = getVideoCacheHtmlFileName(
                     mAdType, mIsRewarded, mPlacementName);
                    if (fileName != null && !isCacheOnly) {
                        saveCacheHtmlToFileSystem(fileName, mCachedHtml);
                        String fileNameCurrency =
                         getVideoCacheCurrencyFileName(mAdType, mIsRewarded);
                        if (fileNameCurrency != null) {
                            saveCacheCurrencyToFileSystem(fileNameCurrency,
                             mRewardedUnitsName, mRewardedUnitsAmount);
                        }
                    }
                } else {
                    AgLog.c(
                     "Invalid velneZaVideoWebView type + " + Log.getStackTraceString(
                      new VelneZaException("")));
                    fireAdLoadingFailedEvent();
                }
            }

            @Override
            public void onAdClose(VelneZaWebView velneZaWebView) {
                // Do nothing
            }

            @Override
            public void onAdClicked(VelneZaWebView velneZaWebView) {
                // Do nothing
            }
        });
        AgLog.d("Pre-Rendering Video Ad View HTML with key=" + mKey);
        velneZaVideoWebView.setContent(mCachedHtml);
        velneZaVideoWebView.setmOfferRedirectDataMap(mOfferRedirectDataMap);
        velneZaVideoWebView.setmOfferDataMap(mOfferDataMap);
    }

    /**
     * Must run before cache(), because new instances are built from this context.
     */
    static void with(@NonNull Context context) {
        mRootContext = context;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    private static void saveCacheHtmlToFileSystem(String fileName, String html){
        if(mRootContext !=null) {
            saveVideoCacheContentToFileSystem(fileName, html);
        }
    }

    /**
     * Writes name|amount, the format that cache() splits. A null name is written as the text null.
     */
    private static void saveCacheCurrencyToFileSystem(String fileName, String rewardedUnitsName,
     int rewardedUnitsAmmount){
        if(mRootContext !=null) {
            saveVideoCacheContentToFileSystem(fileName,
             rewardedUnitsName + "|" + rewardedUnitsAmmount);
        }
    }

    /**
     * Cache-only instances get a random variant. Otherwise rewarded VIDEO, plain VIDEO, VIDEO_MPU
     * and VIDEO_ICON each map to a fixed name, and other types map to null.
     */
    private static String getVideoCacheHtmlFileName(AdType type,
     Boolean isRewarded, String placementName) {
        String result = null;
        if (isRewarded != null && type != null) {
            VideoAd videoAd = getVideoAdInstance(null, null, type,
             placementName, isRewarded);
            if (videoAd != null && videoAd.isCacheOnly) {
                return getVideoCacheFileNameCacheOnly(type, isRewarded);
            } else if (isRewarded && type.equals(AdType.VIDEO)) {
                result = REWARDED_VIDEO_CACHE_HTML_FILENAME;
            } else if (isRewarded == false && type.equals(AdType.VIDEO)) {
                result = INTERSTITIAL_VIDEO_CACHE_HTML_FILENAME;
            } else if (type.equals(AdType.VIDEO_MPU)) {
                result = MPU_VIDEO_CACHE_HTML_FILENAME;
            } else if (type.equals(AdType.VIDEO_ICON)) {
                result = ICON_VIDEO_CACHE_HTML_FILENAME;
            }
        }
        return result;
    }

    private static String getVideoCacheCurrencyFileName(AdType type, Boolean isRewarded) {
        String result = null;
        if (isRewarded != null && type != null) {
            if (isRewarded && type.equals(AdType.VIDEO)) {
                result = REWARDED_VIDEO_CACHE_CURRENCY_FILENAME;
            }
        }
        return result;
    }

    /**
     * A random 0 or 1 picks one of two files. Rewarded, MPU and icon use no suffix or 2, while
     * interstitial uses 1 or 2, e.g. velneza_interstitial_video1.html.
     */
    private static String getVideoCacheFileNameCacheOnly(AdType type, Boolean isRewarded) {
        String result = null;
        Random r = new Random();
        int input = r.nextInt(2);
        String sign = "";
        if (input == 1) {
            sign = "2";
        }
        if (isRewarded && type.equals(AdType.VIDEO)) {
            result = REWARDED_VIDEO_CACHE_HTML_FILENAME.replace(".html", sign + ".html");
        } else if (isRewarded == false && type.equals(AdType.VIDEO)) {
            if (sign.isEmpty()) {
                sign = "1";
            }
            result = INTERSTITIAL_VIDEO_CACHE_HTML_FILENAME.replace(".html", sign + ".html");
        } else if (type.equals(AdType.VIDEO_MPU)) {
            result = MPU_VIDEO_CACHE_HTML_FILENAME.replace(".html", sign + ".html");
        } else if (type.equals(AdType.VIDEO_ICON)) {
            result = ICON_VIDEO_CACHE_HTML_FILENAME.replace(".html", sign + ".html");
        }
        return result;
    }

    /**
     * Holds the class lock so that two saves never run this block at once. The file is fully
     * overwritten in the platform default charset, and any error is only logged.
     */
    private static void saveVideoCacheContentToFileSystem(String fileName, String html) {
        synchronized (VideoAd.class) {
            File file = null;
            AgLog.d("#### Save new Video content to " + fileName);
            try {
                file = getCacheFile(fileName);
                // Creates an empty file first when it is missing, then opens it for overwriting.
                if (file != null && !file.exists()) {
                    file.createNewFile();
                }
                if (file != null) {
                    FileOutputStream fos = new FileOutputStream(file);
                    OutputStreamWriter out = new OutputStreamWriter(fos);
                    try {
                        out.write(html);
                    } finally {
                        out.close();
                    }
                }
            } catch (Exception e) {
                AgLog.e(e.toString());
            }
        }
    }

    /**
     * Builds the file in the folder named by getAggGradeFolderName. Returns null when that name is
     * null or the call throws.
     */
    private static File getCacheFile(String fileName) {
        File file = null;
        try {
            String root =VelneZa.getInstance().getAggGradeFolderName();
            file =  root == null ? null :
             new File(root, fileName);
        } catch (Exception e) {
        }
        return file;
    }

    private static String getVideoCacheContentFromFileSystem(String fileName) {
        String result = null;
        if (mRootContext != null) {
            result = getVideoCacheContent(mVideoMatchResponseExpiration, fileName);
        }
        return result;
    }

    /**
     * Returns null for a file that is absent or older than maxAgeMs, and otherwise its text with
     * each line ending in a newline. With maxAgeMs at 86,400,000, a file written 25 hours ago is
     * ignored. Any error is logged and gives null.
     */
    private static String getVideoCacheContent(Integer maxAgeMs, String fileName) {
        String html = null;
        try {
            String line;
            File file = getCacheFile(fileName);
            Date lastModDate = new Date(file.lastModified());
            if ((System.currentTimeMillis() - lastModDate.getTime()) > maxAgeMs) {
                return html;
            }
            if (file != null && file.exists()) {
                FileInputStream fis = null;
                fis = new FileInputStream(file);
                BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
                String content = "";
                try {
                    while ((line = reader.readLine()) != null) {
                        content += line + "\n";
                    }
                } finally {
                    reader.close();
                }
                html = content;
            }
        } catch (IOException e) {
            AgLog.e("getVideoCacheContent IOException: " + e.toString());
        } catch (Exception e) {
            AgLog.e("getVideoCacheContent Exception: " + e.toString());
        } catch (Throwable throwable) {
            AgLog.e("getVideoCacheContent Throwable: " + throwable.toString());
        }
        return html;
    }

    /**
     * Applies only to VIDEO. With no clicks recorded, blocking starts once impressions reach
     * mMaxImpressionCounter, e.g. 15 of 15. With clicks, it starts only above the limit and when
     * clicks divided by impressions fall below mMinCtrAfterClick: 1 click over 120 impressions is
     * about 0.0083, under 0.01.
     */
    private static boolean isUserShouldBeBlocked(VideoAd videoAd) {

        if (videoAd.mAdType == AdType.VIDEO) {
            VelneZa velneZaInstance = VelneZa.getInstance();
            Integer impressionWithOutCounter = velneZaInstance.getIntProperty(
             "impressionWithoutClickCounter");
            Integer clickCounter = velneZaInstance.getIntProperty(
             "clickCounter");

            if (impressionWithOutCounter != null &&
             impressionWithOutCounter >= videoAd.mMaxImpressionCounter && clickCounter == null) {
                reportUserBlocked();
                return true;
            } else if (impressionWithOutCounter != null &&
             impressionWithOutCounter > videoAd.mMaxImpressionCounter &&
              clickCounter != null && clickCounter > 0 && videoAd.mMinCtrAfterClick != null) {
                double ctr = (double) clickCounter / (double) impressionWithOutCounter;
                boolean userShouldBeBlocked = ctr < videoAd.mMinCtrAfterClick ? true : false;
                if (userShouldBeBlocked) {
                    reportUserBlocked();
                }
                return userShouldBeBlocked;
            }
        }
        return false;
    }

    /**
     * Runs from show() only when a play limit is set. In DAY mode the count goes up within the
     * same calendar day and restarts at 1 on a new day. In hour mode it goes up inside the window
     * begun at the first-play stamp, and otherwise restarts at 1.
     */
    private static void updateUserVideoPlayedProperty(VideoAd videoAd) {
        if (videoAd.mVideoPlayTimeframeLimit != null) {
            VelneZa velneZaInstance = VelneZa.getInstance();
            Integer counter = getUserVideoPlayedCount();

            if (DAY.equals(videoAd.mVideoPlayTimeframeType)) {
                if (isVideoPlayedThisDay()) {
                    velneZaInstance.putIntProperty("UserVideoPlayedCount",
                     counter != null ? counter + 1 : 1);
                } else {
                    velneZaInstance.putIntProperty("UserVideoPlayedCount", 1);
                }
                // DAY mode stamps the last play, not the first.
                velneZaInstance.putLongProperty("UserVideoLastPlayedTimestamp",
                 Calendar.getInstance().getTimeInMillis());
            } else if (videoAd.mVideoPlayTimeframeCount != null &&
             videoAd.mVideoPlayTimeframeCount > 0 &&
              isVideoFirstPlayedWithinHoursLimit(videoAd.mVideoPlayTimeframeCount)) {
                velneZaInstance.putIntProperty("UserVideoPlayedCount",
                 counter != null ? counter + 1 : 1);
            } else {
                velneZaInstance.putIntProperty("UserVideoPlayedCount", 1);
                // A new hour window starts at this play.
                velneZaInstance.putLongProperty("UserVideoFirstPlayedTimestamp",
                 Calendar.getInstance().getTimeInMillis());
            }
        }
    }

    /**
     * The same day means an equal day of year and year in the default time zone.
     */
    private static boolean isVideoPlayedThisDay() {
        boolean result = false;
        Long lastPlayedTime = VelneZa.getInstance().getLongProperty(
        "UserVideoLastPlayedTimestamp");
        if (lastPlayedTime != null) {
            Calendar lastPlayedDate = Calendar.getInstance();
            lastPlayedDate.setTimeInMillis(lastPlayedTime);
            Calendar currentDate = Calendar.getInstance();
            int oldDay = lastPlayedDate.get(Calendar.DAY_OF_YEAR);
            int currentDay = currentDate.get(Calendar.DAY_OF_YEAR);
            if (oldDay == currentDay
             && lastPlayedDate.get(Calendar.YEAR) == currentDate.get(Calendar.YEAR)) {
                result = true;
            }
        }
        return result;
    }

    /**
     * True when the first play falls within the last given number of hours. With 6, a first play
     * at 10:00 counts as inside until 16:00.
     */
    private static boolean isVideoFirstPlayedWithinHoursLimit(int hours) {
        boolean result = false;
        Long firstPlayedTime = VelneZa.getInstance().getLongProperty(
         "UserVideoFirstPlayedTimestamp");
        if (firstPlayedTime != null) {
            Calendar firstPlayedDate = Calendar.getInstance();
            firstPlayedDate.setTimeInMillis(firstPlayedTime);

            Calendar currentDate = Calendar.getInstance();
            currentDate.add(Calendar.HOUR, hours * -1);
            if (currentDate.before(firstPlayedDate)) {
                result = true;
            }
        }

        return result;
    }

    private static Integer getUserVideoPlayedCount() {
        return VelneZa.getInstance().getIntProperty(
         "UserVideoPlayedCount");
    }

    /**
     * Persisted count of VIDEO impressions, starting at 1 when absent. The blocking rule reads it.
     */
    private static void updateImpressionCounter(VideoAd videoAd) {
        if (videoAd.mAdType == AdType.VIDEO) {
            VelneZa velneZaInstance = VelneZa.getInstance();
            Integer counter = velneZaInstance.getIntProperty(
             "impressionWithoutClickCounter");
            if (counter != null) {
                velneZaInstance.putIntProperty(
                 "impressionWithoutClickCounter", counter + 1);
            } else {
                velneZaInstance.putIntProperty(
                 "impressionWithoutClickCounter", 1);
            }
        }
    }

    /**
     * Click count read by the blocking rule, starting at 1 when absent.
     */
    private static void updateClickCounter(VideoAd videoAd) {
        if (videoAd.mAdType == AdType.VIDEO) {
            VelneZa velneZaInstance = VelneZa.getInstance();
            Integer counter = velneZaInstance.getIntProperty("clickCounter");
            if (counter != null) {
                velneZaInstance.putIntProperty(
                 "clickCounter", counter + 1);
            } else {
                velneZaInstance.putIntProperty(
                 "clickCounter", 1);
            }
        }
    }

    /**
     * Reports at most once: the persisted flag is set before the report, and any later call
     * returns early. All report arguments here are null or 0.
     */
    private static void reportUserBlocked() {
        VelneZa velneZaInstance = VelneZa.getInstance();
        Integer isBlocked = velneZaInstance.getIntProperty(
         "isServerUpdatedTheUserIsBlocked");
        if (isBlocked == null) {
            velneZaInstance.putIntProperty(
             "isServerUpdatedTheUserIsBlocked", 1);
        } else {
            return;
        }

        ApiFactory.getInstance().createAdApiService().reportDeviceInfo(
         null, null, null,0);
    }

    /**
     * Builds a debug-only HTML status text and returns an empty string when debug is off. Calling
     * it can itself report a block through isUserShouldBeBlocked.
     */
    public static String getStatusStr(
     @Nullable DeviceInfo platform, @Nullable String adUnitId, AdType type,
     String placementName, Boolean isRewarded) {
        StringBuilder strBuilder = new StringBuilder("");

        if (GlobalSettings.getInstance().isDebug()) {
            VelneZa velneZaInstance = VelneZa.getInstance();
            Integer impressionWithOutCounter =
             velneZaInstance.getIntProperty(
              "impressionWithoutClickCounter");
            Integer clickCounter = velneZaInstance.getIntProperty(
             "clickCounter");

            strBuilder.append("<big><b>Impression Counter = </b></big>" + (impressionWithOutCounter == null ? "null" : impressionWithOutCounter));
            strBuilder.append("<br /> <big><b>Click Counter = </b></big> = " + (clickCounter == null ? "null" : clickCounter));

            // Looks the instance up for the full key, including platform and unit id.
            String key = cacheKey(type, placementName, platform, adUnitId, isRewarded);
            VideoAd videoAd = mVideoAdMap.get(key);
            if (videoAd != null) {
                strBuilder.append("<br /> <big><b>Max Impression Counter = " + videoAd.mMaxImpressionCounter + "</b></big>");
                strBuilder.append("<br /> <big><b>Min Ctr After Click = " + videoAd.mMinCtrAfterClick + "</b></big>");
                strBuilder.append("<br /> <big><b>isUserShouldBeBlocked" +
                 " = " + (isUserShouldBeBlocked(videoAd) ? "<font color=\"red\">TRUE</font>" :
                  "FALSE") + "</b></big>");
            }
        }

        return strBuilder.toString();
    }

    /**
     * Affects only an existing instance for the key with null platform and unit id.
     */
    public static void setSkipVideo(boolean skipVideo, AdType type,
     String placementName, boolean isRewarded) {
        VideoAd videoAd = getVideoAdInstance(null, null, type, placementName, isRewarded);
        if (videoAd != null) {
            videoAd.mSkipVideo = skipVideo;
        }
    }

    /**
     * Must come before the first cache() for the same key, because the flag is copied only when
     * the instance is created.
     */
    public static void setIsCacheOnly(boolean value,  AdType type,
     String placementName, boolean isRewarded) {
        String key = cacheKey(type, placementName, null, null, isRewarded);
        isCacheOnlyKeys.put(key, value);
    }

    /**
     * Returns false once the play counter reaches the limit inside the current window. In DAY mode
     * with a limit of 3, a fourth play today is refused until tomorrow. Outside the window the old
     * count is ignored and show() restarts it, and a non-DAY type with a null or non-positive
     * count always passes.
     */
    private boolean isVideoPlayTimeframeLimitOk() {

        Integer videoPlayPerTimeframeLimit = mVideoPlayTimeframeLimit;
        if (videoPlayPerTimeframeLimit != null) {
            if (DAY.equals(mVideoPlayTimeframeType)) {
                boolean isPlayedThisDay = isVideoPlayedThisDay();
                if (isPlayedThisDay) {
                    Integer counter = getUserVideoPlayedCount();
                    if (counter != null) {
                        if (counter >= videoPlayPerTimeframeLimit) {
                            return false;
                        }
                    }
                }
            } else { // HOUR
                if (mVideoPlayTimeframeCount != null
                 && mVideoPlayTimeframeCount > 0) {
                    boolean isVideoFirstPlayedWithinHoursLimit =
                     isVideoFirstPlayedWithinHoursLimit(mVideoPlayTimeframeCount);
                    if (isVideoFirstPlayedWithinHoursLimit) {
                        Integer counter = getUserVideoPlayedCount();
                        if (counter != null) {
                            if (counter >= videoPlayPerTimeframeLimit) {
                                return false;
                            }
                        }
                    }
                }
            }
        }

        return true;
    }

    /**
     * Receives the offer-check result for HTML restored from a file, and holds the delayed
     * pre-render.
     */
    private static class OfferChecker implements AdApiServiceSimple.onDataReceiveListener {

        private VideoAd videoAd;

        public OfferChecker(VideoAd videoAd) {
            this.videoAd = videoAd;
        }

        @Override
        public void onResponse(@Nullable byte[] responseBody, Map<String, Object> data) {
            delayedPreRenderContent();
            OfferData.showOfferDataStatusToastMsg(VideoAd.mRootContext,
             OfferData.CacheStatus.CacheHtmlOK);
        }

        /**
         * The pre-render is posted 1 s later on the main thread's Looper, since the recovery timer
         * calls this on a thread that has none. An exception from the Handler is only logged.
         */
        public void delayedPreRenderContent() {
            try {
                new Handler(Looper.getMainLooper()).postDelayed(
                 new PreRenderRunnable(videoAd),
                  1 * 1000);
            } catch (Exception e) {
                AgLog.e(e.toString());
            }
        }

        @Override
        public void onFailure(ErrorCode e) {
            // A failed offer check re-runs cache(). Cache-only instances read the file system
            // again, and others request a new ad. The instance is still DOWNLOADING, which
            // cache() would leave alone.
            videoAd.mState = State.FAILED;
            VideoAd.cache(videoAd.mAdType, videoAd.mIsRewarded, videoAd.mPlacementName);
            OfferData.showOfferDataStatusToastMsg(VideoAd.mRootContext,
             OfferData.CacheStatus.CacheHtmlNotValid);
        }
    }

    /**
     * Runs the pre-render on whichever thread executes it; delayedPreRenderContent posts it to the
     * main thread.
     */
    static class PreRenderRunnable implements Runnable {

        private VideoAd videoAd;

        public PreRenderRunnable(VideoAd videoAd) {
            this.videoAd = videoAd;
        }

        @Override
        public void run() {
            videoAd.preRenderVideoAdView();
        }
    }

    /**
     * Delivers an activity result after the 200 ms post: first a completed reward, then either a
     * click, which is also counted, or a close.
     */
    static class SendEventsTask implements Runnable {

        private int resultCode;
        private VideoAd videoAd;
        private boolean isRewardCompleted;

        public SendEventsTask(VideoAd videoAd, int resultCode, boolean isRewardCompleted) {
            this.resultCode = resultCode;
            this.videoAd = videoAd;
            this.isRewardCompleted = isRewardCompleted;
        }

        @Override
        public void run() {
            AgLog.d("##### Called SendEventsTask run() ");
            if (isRewardCompleted) {
                videoAd.fireRewardReceived();
            }
            switch (resultCode) {
                case VideoAdActivity.RESULT_CLICKED:
                    videoAd.fireAdClickedEvent();
                    updateClickCounter(videoAd);
                    break;
                case VideoAdActivity.RESULT_CLOSED:
                    videoAd.fireAdClosedEvent();
                    break;
                default:
                    AgLog.w(String.format("Invalid video ad activity result code: %d", resultCode));
                    break;
            }
        }
    }

    /**
     * Parses a semicolon list of milliseconds into the backoff map from count 1 upward, and makes
     * the last entry the maximum: "30000;600000" gives 30 s, then 10 min, with 10 min for later
     * counts. The flag is set before parsing, so a part that does not parse stops the loop, the
     * earlier entries stay, and the plan is not read again.
     */
    private void setNoMatchPlan() {
        if (isNoMatchRequestMapSet) {
            return;
        }
        String noMatchRequestPlan = mNoMatchRequestPlan;
        try {
            if (noMatchRequestPlan == null) {
                return;
            }
            isNoMatchRequestMapSet = true;
            String[] plans = mNoMatchRequestPlan.split(";");
            if (plans == null || plans.length <= 0) {
                return;
            }
            int index = 0;
            for (String plan : plans) {
                index++;
                Integer timeToSleep = Integer.parseInt(plan);
                nextNoMatchRequestMap.put(index, timeToSleep);
            }
            // index now equals the number of entries, so plans[index - 1] is the last one.
            NEXT_NO_MATCH_MAX_PERIOD = Integer.parseInt(plans[index - 1]);
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Copies the video into the cache file on a background thread, then reports to the owning
     * VideoAd on the UI thread.
     */
    private class DownloadVideoFileTask extends AsyncTask<String, Integer, Boolean> {

        private Integer hashCode;
        private TaskDelegate delegate;
        private Boolean result;
        private String localUri;

        public DownloadVideoFileTask(Integer hashCode, TaskDelegate delegate) {
            this.hashCode = hashCode;
            this.delegate = delegate;
        }

        /**
         * The parameters are the URL to fetch and the target path, in that order.
         */
        @Override
        protected Boolean doInBackground(String... parameter) {
            Boolean success;
            BufferedInputStream bufferedInputStream = null;
            FileOutputStream fileOutputStream = null;
            try {
                String videoFileUrl = parameter[0];
                localUri = parameter[1];
                long startTime = System.currentTimeMillis();
                AgLog.d("video download beginning: " + videoFileUrl);
                URL url = new URL(videoFileUrl);
                bufferedInputStream = new BufferedInputStream(url.openStream());
                fileOutputStream = new FileOutputStream(localUri);
                byte data[] = new byte[1024];
                int length;
                // Copies in 1 KB chunks. Any exception turns the result into false, which fires
                // the failed event on completion, and removes the partial file, so that no later
                // cache takes it for the video.
                while ((length = bufferedInputStream.read(data, 0, data.length)) != -1) {
                    fileOutputStream.write(data, 0, length);
                }
                fileOutputStream.flush();

                fileOutputStream.close();
                bufferedInputStream.close();
                long endTime = System.currentTimeMillis();
                AgLog.d("download ready in" + ((endTime - startTime) / 1000) + " sec");
                success = true;
            } catch (Exception exception) {
                AgLog.d("Error: " + exception);
                try {
                    if (fileOutputStream != null) fileOutputStream.close();
                    if (bufferedInputStream != null) bufferedInputStream.close();
                } catch (IOException e) { }
                if (localUri != null) new File(localUri).delete();
                success = false;
            }
            return success;
        }


        @Override
        protected void onProgressUpdate(Integer... progress) {
        }

        /**
         * Runs on the UI thread and passes the result, the hash and the path to
         * taskCompletionResult.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            delegate.taskCompletionResult(result, hashCode, localUri);
        }
    }
}
