/*
 * Keeps a process-wide cache of loaded ads, one entry per combination of ad type, placement,
 * device, ad unit and rewarded flag, and keeps it filled in the background. prefetchAd puts in a
 * placeholder entry and asks a new AdController for an ad. On success it replaces the entry with
 * the loaded ad, while a no-match failure raises a per-entry counter. getAd hands out a loaded
 * entry at once and starts a refresh, or else loads an ad in real time. A timer refreshes, every
 * 30 seconds, entries that were shown or are still placeholders and are not loading, holding back
 * after no-matches by delays from nextNoMatchRequestMap.
 */
package com.velneza.sdk.utils;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.velneza.sdk.common.AdType;
import com.velneza.sdk.common.AgLog;
import com.velneza.sdk.common.DeviceInfo;
import com.velneza.sdk.common.ErrorCode;
import com.velneza.sdk.view.AdController;
import com.velneza.sdk.view.AdControllerFactory;
import com.velneza.sdk.view.VelneZa;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ad manager logic implementation.
 */
public class AdManager {

    /**
     * Asset name that loadConfig reads when with() is given no stream.
     */
    public static final String PREFETCH_CONFIG_JSON = "prefetch_config.json";
    // cache timer variables
    private static final int CHECK_CACHE_PERIOD = 30 * 1000; // 30 sec
    /**
     * Delay used for no-match counts that have no map entry of their own; it is not final because
     * setNoMatchPlan overwrites it with the plan's last value.
     */
    private static int NEXT_NO_MATCH_MAX_PERIOD = 3 * 60 * 60 * 1000; // 3 hours
    /**
     * Maps the number of consecutive no-match results to the delay in milliseconds before the
     * timer refreshes that entry again. It is shared by all entries and read from the timer
     * thread.
     */
    private static final Map<Integer, Integer> nextNoMatchRequestMap = new ConcurrentHashMap<>();
    /**
     * Once set, later NoMatchRequestPlan headers are ignored, so the first plan received applies
     * for the rest of the process.
     */
    private static boolean isNoMatchRequestMapSet = false;
    private static Timer checkCacheTimerAsync;
    private static TimerTask checkCacheTimerTaskAsync;
    private static final AdManager mInstance;
    /**
     * A concurrent map, because the timer thread iterates it while callers add, replace and clear
     * entries.
     */
    private Map<String, AdUnitCacheObject> mCachedAds;

    static {
        // Default plan: 1 minute after the first no-match, 1 hour after the second, and 3 hours
        // from the third on.
        nextNoMatchRequestMap.put(1, 1 * 60 * 1000);
        nextNoMatchRequestMap.put(2, 60 * 60 * 1000);
        nextNoMatchRequestMap.put(3, NEXT_NO_MATCH_MAX_PERIOD);
        // The timer and its task are created before the instance, because the constructor
        // schedules them. The task reads mInstance only when it first runs, 30 seconds after
        // scheduling, by which time it is assigned.
        checkCacheTimerAsync = new Timer();
        checkCacheTimerTaskAsync = new TimerTask() {
            @Override
            public void run() {
                // Iterating the concurrent key set tolerates changes during the loop. get can
                // still return null for a key that resetCache removed meanwhile, which the next
                // check covers.
                for (String key : mInstance.mCachedAds.keySet()) {
                    AdUnitCacheObject cachedUnit = mInstance.mCachedAds.get(key);
                    // If this ad was not shown yet or a request is running, do not refresh it.
                    if (cachedUnit != null && !(cachedUnit.wasShown != null && !cachedUnit.wasShown || cachedUnit.isOnCallingProcess)) {
                        //check NoMatch
                        if (cachedUnit != null && cachedUnit.numOfNoMatch > 0) {
                            // Delay for the current count; counts beyond the plan fall back to the
                            // maximum. Example: with the default plan and numOfNoMatch 5 there is
                            // no entry, so 10,800,000 ms applies.
                            Integer nextNoMatchRequestMapPeriod = nextNoMatchRequestMap.get(cachedUnit.numOfNoMatch);

                            if (nextNoMatchRequestMapPeriod == null) {
                                nextNoMatchRequestMapPeriod = NEXT_NO_MATCH_MAX_PERIOD;
                            }
                            long currentTime = new Date().getTime();
                            // Read once, as a no-match or a success may change it meanwhile; a
                            // count whose time is not set yet waits for the next run.
                            Date lastNoMatch = cachedUnit.lastNoMatchTimestamp;
                            // Example: with two no-matches and the last one at time t, the entry
                            // is skipped until the current time reaches t + 3,600,000 ms.
                            if (lastNoMatch == null || lastNoMatch.getTime() + nextNoMatchRequestMapPeriod > currentTime) {
                                AgLog.d("CacheCheker: NoMatch");
                                continue;
                            }
                        }

                        AgLog.d("CacheTimerTaskAsync calling refresh for adType="
                                + cachedUnit.adType + " ,placementName="
                                + cachedUnit.placementName + " ,isRewarded="
                                + cachedUnit.isRewarded);
                        // The timer has no context of its own, so the SDK's shared one is used. No
                        // listener is passed, so the result only updates the cache.
                        Context context = VelneZa.getInstance().getContext();
                        mInstance.prefetchAd(context, cachedUnit.adType,
                                cachedUnit.placementName, cachedUnit.device,
                                cachedUnit.adUnitId, cachedUnit.isRewarded, null);

                    }

                }
            }
        };
        mInstance = new AdManager();

    }

    /**
     * Schedules the refresh task to run first 30 seconds after construction and then every 30
     * seconds.
     */
    AdManager() {
        mCachedAds = new ConcurrentHashMap<>();
        checkCacheTimerAsync.schedule(checkCacheTimerTaskAsync, CHECK_CACHE_PERIOD, CHECK_CACHE_PERIOD);
    }

    /**
     * Stores a loaded ad under its key, replacing any placeholder or older entry with a new
     * object. That object has wasShown false, and its loading flag and no-match count start
     * cleared. When prefetching is disabled, nothing is stored and the header plan is not read.
     */
    private void cacheAd(@NonNull AdType adType, @Nullable String placementName, @Nullable DeviceInfo device, @Nullable String adUnitId, Boolean isRewarded, @NonNull String html, Map<String, OfferRedirectData> offerRedirectDataMap, Map<String, OfferData> offerDataMap, Map<String, Object> headersMap, @NonNull AdController controller, long adLoadingTimeMilisecond) {
        if (!GlobalSettings.getInstance().isPrefetchingDisabled()) {
            String key = cacheKey(adType, placementName, device, adUnitId, isRewarded);
            AgLog.d("Cached ad: " + key);

            // The header value is cast to String, so it must be a String when present.
            Object noMatchRequestPlan = headersMap.get("NoMatchRequestPlan");
            if (noMatchRequestPlan != null) {
                setNoMatchPlan((String) noMatchRequestPlan);
            }

            AdUnitCacheObject adObj = new AdUnitCacheObject(adType, placementName, device, adUnitId, isRewarded, html, controller, adLoadingTimeMilisecond, offerRedirectDataMap, offerDataMap, headersMap);
            mCachedAds.put(key, adObj);
            AgLog.d("AdManager.mCachedAds.size = " + mCachedAds.size());
        }
    }

    private String cacheKey(@NonNull AdType adType, @Nullable String placementName, @Nullable DeviceInfo device, @Nullable String adUnitId, Boolean isRewarded) {
        // A null placement becomes NULL, a null device becomes DeviceInfo.UNKNOWN and a null ad
        // unit prints as null. Example: placement null, device null, unit u1 and rewarded true
        // give the type's text, NULL, DeviceInfo.UNKNOWN, u1 and 1, joined by hyphens.
        return String.format("%s-%s-%s-%s-%d", adType.toString(), (placementName == null ? "NULL" : placementName), (device != null ? device.toString() : DeviceInfo.UNKNOWN), adUnitId, isRewarded ? 1 : 0);
    }

    /**
     * Get AdManager instance.
     *
     * @return the shared AdManager instance
     */
    public static AdManager getInstance() {
        return mInstance;
    }

    /**
     * Reads the whole stream, or the bundled asset when the stream is null, and parses it as one
     * JSON object; any read, parse or other error is logged and gives null. Lines are joined
     * without separators, which valid JSON does not need.
     */
    @Nullable
    private JSONObject loadConfig(Context context, InputStream configStream) {
        JSONObject configObject = null;

        try {
            if (configStream == null) {
                configStream = context.getResources().getAssets().open(PREFETCH_CONFIG_JSON);
            }
            InputStreamReader stream = new InputStreamReader(configStream);
            String line;
            BufferedReader reader = new BufferedReader(stream);
            StringBuilder builder = new StringBuilder();
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
            configObject = new JSONObject(builder.toString());
        } catch (IOException e) {
            AgLog.e("Failed to read prefetch configuration file: " + e.getMessage());
        } catch (JSONException e) {
            AgLog.e("Invalid prefetch config file: " + e.getMessage());
        } catch (Exception ex) {
            AgLog.e("Exception: " + ex.getMessage());
        } finally {
            // The stream is closed here whether it came from the caller or from the assets, and
            // close errors are ignored.
            if (configStream != null) {
                try {
                    configStream.close();
                } catch (Exception ex) {
                }
            }
        }
        return configObject;
    }

    /**
     * Returns null when the config has no units array. Units that fail to parse are skipped with a
     * warning, so the result may be shorter than the array, or empty.
     */
    @Nullable
    private Collection<PrefetchConfigUnit> parseConfig(@NonNull JSONObject configObject) {
        JSONArray unitsArray;
        try {
            unitsArray = configObject.getJSONArray("units");
        } catch (Exception ex) {
            AgLog.e("No units array in prefetch config file");
            return null;
        }
        Collection<PrefetchConfigUnit> configUnits = new ArrayList<>(unitsArray.length());
        for (int i = 0; i < unitsArray.length(); ++i) {
            JSONObject unitObject = null;
            try {
                unitObject = unitsArray.getJSONObject(i);
                configUnits.add(PrefetchConfigUnit.fromJsonObject(unitObject));
            } catch (Exception ex) {
                AgLog.w("Invalid prefetch config unit: " + unitObject + " (" + ex.getMessage() + ")");
            }
        }
        return configUnits;
    }

    /**
     * Loads the config and starts one prefetchAd per valid unit with no placement and no listener,
     * so loaded ads only fill the cache. A missing or unparseable config means no prefetching at
     * all.
     */
    private void prefetchAds(Context context, InputStream configStream) {
        JSONObject configObject = loadConfig(context, configStream);
        if (configObject == null) {
            AgLog.i("Could not load prefetch config file. No prefetching will be done");
            return;
        }

        Collection<PrefetchConfigUnit> configUnits = parseConfig(configObject);
        if (configUnits == null) {
            AgLog.i("Failed to parse prefetch config file. No prefetching will be done");
            return;
        }

        for (PrefetchConfigUnit unitConfig : configUnits) {
            AgLog.d("Pre-fetching ad unit: " + unitConfig.toString());
            prefetchAd(context, unitConfig.getAdType(), null, unitConfig.getDeviceInfo(), unitConfig.getAdUnitId(), unitConfig.getIsRewarded(), null);
        }
    }

    /**
     * Applies a NoMatchRequestPlan of semicolon-separated millisecond delays: the nth value is the
     * delay after n consecutive no-matches, and the last value becomes the maximum. Example:
     * 60000;600000 sets counts 1 and 2 and a maximum of 600000, while the default entry for count
     * 3 stays.
     */
    private void setNoMatchPlan(String noMatchRequestPlan) {
        if (isNoMatchRequestMapSet)
            return;
        try {
            if (noMatchRequestPlan != null) {
                // The flag is set before parsing, so a plan that fails is not tried again. Values
                // parsed before a bad one stay in the map, the maximum keeps its old value, and
                // the error is swallowed.
                isNoMatchRequestMapSet = true;
                String[] periods = noMatchRequestPlan.split(";");
                if (periods != null && periods.length > 0) {
                    int i = 0;
                    int numOfNoMatch;
                    int delayPeriod;
                    for (String period : periods) {
                        numOfNoMatch = i + 1;
                        delayPeriod = Integer.parseInt(period);
                        nextNoMatchRequestMap.put(numOfNoMatch, delayPeriod);
                        i++;
                    }
                    // Here i equals periods.length, so this is the last entry.
                    NEXT_NO_MATCH_MAX_PERIOD = Integer.parseInt(periods[i - 1]);

                }
            }
        } catch (Exception ex) {
        }

    }

    /**
     * A match clears the count and the time. A no-match adds one and stamps the current time,
     * which the timer uses to space out refreshes. A null unit is ignored.
     */
    private static void updateNumOfNoMatch(AdUnitCacheObject cachedUnit, boolean isMatch) {
        if (cachedUnit != null) {
            if (isMatch) {
                //reset
                cachedUnit.numOfNoMatch = 0;
                cachedUnit.lastNoMatchTimestamp = null;
            } else {
                //update
                cachedUnit.numOfNoMatch++;
                cachedUnit.lastNoMatchTimestamp = new Date();
            }
        }
    }

    /**
     * Static entry point that starts prefetching from the given config stream, or from the bundled
     * asset when it is null.
     */
    public static void with(Context context, InputStream configStream) {
        mInstance.prefetchAds(context, configStream);
    }

    /**
     * A cancelled Timer cannot be scheduled again, and the constructor is the only place that
     * schedules it, so background refresh stops after this.
     */
    public void destroy() {
        checkCacheTimerAsync.cancel();
    }

    /**
     * Get ad.
     *
     * @param context         ApplicationContext needed to open streams.
     * @param adType          Ad type.
     * @param placementName   Placement name.
     * @param device          Device parameter
     * @param adUnitId        Ad unit ID.
     * @param isRewarded      Is it rewarded ad
     * @param contextListener Another layer for listeners.
     */
    public void getAd(
                      Context context,
                      @NonNull final AdType adType,
                      @Nullable final String placementName,
                      @Nullable final DeviceInfo device,
                      @Nullable final String adUnitId,
                      final Boolean isRewarded,
                      @NonNull final Listener contextListener
    ) {
        // A loaded entry has a non-null wasShown, while placeholders from prefetchAd leave it
        // null. Any loaded entry is handed out, whether or not it was shown before, and is marked
        // shown so the timer will refresh it.
        final AdUnitCacheObject cachedUnit = getCachedAd(adType, placementName, device, adUnitId, isRewarded);
        if (cachedUnit != null && cachedUnit.wasShown != null) {
            cachedUnit.wasShown = true;
            AgLog.d("Returning cached ad: " + cacheKey(adType, placementName, device, adUnitId, isRewarded));

            // Return cached ad immediately.
            contextListener.onAdReady(cachedUnit.controller, cachedUnit.html, cachedUnit.offerRedirectDataMap,
                    cachedUnit.offerDataMap, cachedUnit.headersMap, true, cachedUnit.loadingTime);

            // Calling cache after returning ad result.
            prefetchAd(context, adType, placementName, device, adUnitId, isRewarded, null);
        } else {
            // With no loaded entry, the ad is requested now. prefetchAd's success path stores this
            // same ad in the cache before calling this listener, so the extra prefetchAd
            // afterwards is what replaces it with a fresh one.
            prefetchAd(context, adType, placementName, device, adUnitId, isRewarded, new Listener() {
                @Override
                public void onAdReady(@NonNull AdController controller, @NonNull String html, Map<String, OfferRedirectData> offerRedirectDataMap,
                                      Map<String, OfferData> offerDataMap, Map<String, Object> headerMap, Boolean fromCache, long adLoadingTimeMilisecond) {
                    AgLog.d("Returning real time ad: " + cacheKey(adType, placementName, device, adUnitId, isRewarded));

                    // Return ad to user.
                    contextListener.onAdReady(controller, html, offerRedirectDataMap,
                            offerDataMap, headerMap, false, adLoadingTimeMilisecond);

                    // Load ad to cache for next request.
                    AdManager.this.prefetchAd(context, adType, placementName, device, adUnitId, isRewarded, null);
                }

                // Failures reach the caller unchanged, with no retry here.
                @Override
                public void onAdFailed(@NonNull AdController controller, ErrorCode code) {
                    // Pass-through error.
                    contextListener.onAdFailed(controller, code);
                }
            });
        }
    }

    /**
     * May return a placeholder whose html and controller are null, or null when the key was never
     * requested.
     */
    public AdUnitCacheObject getCachedAd(@NonNull AdType adType, @Nullable String placementName, @Nullable DeviceInfo device, @Nullable String adUnitId, Boolean isRewarded) {
        String key = cacheKey(adType, placementName, device, adUnitId, isRewarded);
        return mCachedAds.get(key);
    }

    /**
     * Reports true whenever prefetching is disabled; otherwise it is also true for a placeholder
     * whose load is still running or has failed.
     */
    public Boolean isCachedAdsContainsKey(@NonNull AdType adType, @Nullable String placementName, @Nullable DeviceInfo device, @Nullable String adUnitId, Boolean isRewarded) {
        if (GlobalSettings.getInstance().isPrefetchingDisabled()) {
            return true;
        }

        String key = cacheKey(adType, placementName, device, adUnitId, isRewarded);
        return mCachedAds.containsKey(key);

    }

    /**
     * Load ad controller and store in local cache. Once ad is loaded it is
     * notified to optionally notify the third party layer, if available.
     *
     * @param context       Context
     * @param adType        Ad type.
     * @param placementName Placement name.
     * @param device        Device parameter
     * @param adUnitId      Ad unit ID.
     * @param isRewarded    Is it rewarded ad
     * @param listener      Listener which wraps another layer listener, can be null
     */
    public void prefetchAd(@NonNull final Context context, @NonNull final AdType adType,
                           @Nullable final String placementName, @Nullable final DeviceInfo device,
                           @Nullable final String adUnitId,
                           final Boolean isRewarded,
                           @Nullable final Listener listener
    ) {
        // Puts in a placeholder only when the key is new, so an existing loaded entry stays
        // available to getAd while this request runs.
        final String key = cacheKey(adType, placementName, device, adUnitId, isRewarded);
        if (!mCachedAds.containsKey(key)) {
            mCachedAds.put(key, new AdUnitCacheObject(adType, placementName, device, adUnitId, isRewarded));
        }

        final AdUnitCacheObject cachedUnit = mCachedAds.get(key);

        // A new controller is created for each request; on success it becomes the controller of
        // the cached entry.
        final AdController adController = AdControllerFactory.getInstance().createController(
                adType, placementName, device, adUnitId, context, isRewarded);

        adController.setListener(new AdController.Listener() {

            @Override
            public void onAdLoadingComplete(AdController controller, String html, Map<String, OfferRedirectData> offerRedirectDataMap,
                                            Map<String, OfferData> offerDataMap, Map<String, Object> headersMap, long adLoadingTimeMilisecond) {
                cacheAd(adType, placementName, device, adUnitId, isRewarded, html, offerRedirectDataMap, offerDataMap, headersMap, adController,
                        adLoadingTimeMilisecond);
                // Looked up again because cacheAd put a new object under the key; when prefetching
                // is disabled, this is still the earlier entry, if any.
                AdUnitCacheObject cu = getCachedAd(adType, placementName, device, adUnitId, isRewarded);
                updateNumOfNoMatch(cu, true);//reset
                if (listener != null) {
                    listener.onAdReady(controller, html, offerRedirectDataMap,
                            offerDataMap, headersMap, false, adLoadingTimeMilisecond);
                }
            }

            @Override
            public void onAdLoadingFailed(AdController controller, ErrorCode errorCode) {
                AdUnitCacheObject cu = getCachedAd(adType, placementName, device, adUnitId, isRewarded);
                // Only no-match errors count toward the backoff. Other failures leave the count as
                // it is, so the timer may retry a placeholder on its next run.
                if (ErrorCode.RESPONSE_NO_MATCH_ERROR.equals(errorCode)) {
                    //update
                    updateNumOfNoMatch(cu, false);
                }
                if (cu != null) {
                    cu.isOnCallingProcess = false;
                }
                if (listener != null) {
                    listener.onAdFailed(controller, errorCode);
                }
            }
        });
        // Set after the listener is attached and before the request, and the timer skips the entry
        // while it is true. A failure, or the replacement object from cacheAd, clears it.
        cachedUnit.isOnCallingProcess = true;
        adController.requestAd();
    }

    /**
     * Drops every entry along with its no-match count; requests still in flight add their entries
     * back when they succeed.
     */
    public void resetCache() {
        mCachedAds.clear();
        AgLog.d("resetCache mCachedAds.size = " + mCachedAds.size());
    }

    /**
     * One cache entry, either a placeholder from the five-argument constructor or a loaded ad from
     * the full one. wasShown tells them apart: null for a placeholder, false once loaded, and true
     * after getAd returns it.
     */
    class AdUnitCacheObject {
        final AdType adType;
        @Nullable
        final String placementName;
        @Nullable
        final DeviceInfo device;
        @Nullable
        final String adUnitId;
        final Boolean isRewarded;
        Boolean isOnCallingProcess = false;
        Date lastNoMatchTimestamp;
        int numOfNoMatch = 0;

        Map<String, OfferRedirectData> offerRedirectDataMap;
        Map<String, OfferData> offerDataMap;
        Map<String, Object> headersMap;
        final String html;
        final AdController controller;
        final long loadingTime;
        Boolean wasShown;

        AdUnitCacheObject(AdType adType, String placementName, DeviceInfo device, String adUnitId, Boolean isRewarded) {
            this.adType = adType;
            this.placementName = placementName;
            this.device = device;
            this.adUnitId = adUnitId;
            this.isRewarded = isRewarded;
            html = null;
            controller = null;
            loadingTime = 0;
            // Placeholders get empty maps rather than null.
            offerRedirectDataMap = new HashMap<>();
            offerDataMap = new HashMap<>();
            headersMap = new HashMap<>();
        }

        AdUnitCacheObject(AdType adType, String placementName, DeviceInfo device, String adUnitId, Boolean isRewarded,
                          String html, AdController controller, long adLoadingTimeMilisecond, Map<String, OfferRedirectData> offerRedirectDataMap,
                          Map<String, OfferData> offerDataMap, Map<String, Object> headersMap) {
            this.adType = adType;
            this.placementName = placementName;
            this.device = device;
            this.adUnitId = adUnitId;
            this.isRewarded = isRewarded;
            this.html = html;
            this.controller = controller;
            this.loadingTime = adLoadingTimeMilisecond;
            this.headersMap = headersMap;
            this.offerRedirectDataMap = offerRedirectDataMap;
            this.offerDataMap = offerDataMap;
            wasShown = false;
        }
    }

    /**
     * Receives results from getAd and prefetchAd; in this class, fromCache is true only when getAd
     * returns a stored ad.
     */
    public interface Listener {
        void onAdReady(@NonNull AdController controller, @NonNull String html, Map<String, OfferRedirectData> offerRedirectDataMap,
                       Map<String, OfferData> offerDataMap, Map<String, Object> headerMap, Boolean fromCache, long adLoadingTimeMilisecond);

        void onAdFailed(@NonNull AdController controller, ErrorCode errorCode);
    }
}
