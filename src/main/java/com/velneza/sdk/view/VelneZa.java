/*
 * Static facade over one VelneZa instance that holds the application context, the publisher key
 * and the set-up flag. with must run first: it starts each helper with the application context,
 * registers for rewards, requests an installation id if none is stored and reads the advertising
 * id in the background. Interstitials and offerwalls are HTML ads cached by AdManager under
 * AdType.INTERSTITIAL and told apart by the rewarded flag. Videos go through VideoAd, and icons go
 * through AdManager under AdType.ICON. Offerwall rewards come back from RewardedManager to
 * onRewardSucceeded.
 */
package com.velneza.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.velneza.sdk.common.AdType;
import com.velneza.sdk.common.AgLog;
import com.velneza.sdk.common.DeviceInfo;
import com.velneza.sdk.common.DeviceScreenSize;
import com.velneza.sdk.common.ErrorCode;
import com.velneza.sdk.rest.AdApiServiceSimple;
import com.velneza.sdk.rest.ApiFactory;
import com.velneza.sdk.rewarded.RewardedManager;
import com.velneza.sdk.utils.AdManager;
import com.velneza.sdk.utils.Connectivity;
import com.velneza.sdk.utils.GlobalSettings;
import com.velneza.sdk.utils.LocationManager;
import com.velneza.sdk.utils.OfferData;
import com.velneza.sdk.utils.OfferRedirectData;

import java.io.File;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;

/**
 * The SDK's main class. {@link #with(Activity, String)} sets the SDK up with the publisher key;
 * the static methods then cache, check and show each kind of ad.
 */
public class VelneZa implements RewardedManager.Listener {
    /**
     * Returned by getSdkVersion, which InfoRequestFactory puts into every match request builder.
     */
    private static final String SDK_VERSION = "2.6.0";
    /**
     * Name of the private SharedPreferences file that holds the installation id and the numeric
     * properties.
     */
    private static final String PROPERTIES_NAME = "velneza_properties";
    private static final String INSTALLATION_UUID = "installationUuid";
    /**
     * Name of the subfolder of the app's internal files directory returned by
     * getAggGradeFolderName.
     */
    private static final String CACHE_FOLDER_NAME = "VelneZa";

    /**
     * Created when the class loads, so the static methods always have an instance, but its fields
     * stay unset until with runs.
     */
    private static final VelneZa mInstance = new VelneZa();

    /**
     * Set by with to the application context, which outlives the activity passed in.
     * getDeviceScreenSize, getDeviceInfo, getAggGradeFolderName and the property methods all need
     * with to have run.
     */
    private Context mContext;
    private String mPublisherId;
    /**
     * Checked by every cache, ready and show path. It is false before with, after a call with a
     * missing key and after destroy.
     */
    private boolean mWithCalled = false;
    /**
     * volatile because a background task writes it while other threads read it.
     */
    private volatile String mGoogleAdvertisingId;
    /**
     * Copy-on-write, so reward callbacks can iterate over it while a listener is added.
     */
    private final CopyOnWriteArrayList<VelneZaRewardedListener> mOfferwallListeners = new CopyOnWriteArrayList<>();

    public static VelneZa getInstance() {
        return mInstance;
    }

    /**
     * Sets the SDK up for the app of this activity, with the publisher key. Without a key the SDK
     * stays off: no ad is cached or shown.
     */
    public static void with(Activity activity, String key) {
        // A null or empty key clears the flag and returns before any helper starts. After an
        // earlier successful call, the helpers stay set up, but every gated method refuses.
        if (TextUtils.isEmpty(key)) {
            AgLog.e("VelneZa.with: the publisher key is missing, the SDK stays off");
            mInstance.mWithCalled = false;
            return;
        }
        // Every helper gets the application context, so none of them holds the activity.
        Context context = activity.getApplicationContext();
        mInstance.mContext = context;
        mInstance.mPublisherId = key;
        AdApiServiceSimple.with(context);
        GlobalSettings.with(context);
        Connectivity.with(context);
        LocationManager.with(context);
        VideoAd.with(context);
        RewardedManager.with(context);
        // Registers this instance, so RewardedManager's results reach onRewardSucceeded and
        // onRewardFailed.
        RewardedManager.getInstance().setListener(mInstance);
        mInstance.mWithCalled = true;
        // The server is asked only when no id is stored. A failed or blank answer stores nothing,
        // so the next with asks again.
        if (mInstance.getInstallationUuid() == null) {
            mInstance.requestInstallationUuid();
        }
        // Read again on every with, so a changed advertising id is picked up at the next set-up.
        mInstance.readGoogleAdvertisingId();
        AdManager.with(context, null);
    }

    public static boolean checkWithCalled() {
        return mInstance.mWithCalled;
    }

    public static String getSdkVersion() {
        return SDK_VERSION;
    }

    public static void setLogLevel(Level level) {
        AgLog.setLogLevel(level);
    }

    /**
     * Tears down video, clears AdManager's cache and stops location. The listeners, the context
     * and the stored properties stay, and with must be called again before ads work.
     */
    public static void destroy() {
        VideoAd.destroy();
        AdManager.getInstance().destroy();
        AdManager.getInstance().resetCache();
        LocationManager.destroy();
        mInstance.mWithCalled = false;
    }

    public static boolean isTablet(Context context) {
        // The size constants rise with size (SMALL, NORMAL, LARGE, XLARGE), so this one comparison
        // counts both LARGE and XLARGE as a tablet.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    // Interstitial and the rewarded offerwall (a rewarded interstitial), cached by AdManager

    public static void cacheInterstitial() {
        // Every no-argument overload passes a null placement.
        cacheInterstitial(null);
    }

    public static void cacheInterstitial(String placementName) {
        cacheHtmlAd(placementName, false);
    }

    public static boolean isInterstitialReady() {
        return isInterstitialReady(null);
    }

    public static boolean isInterstitialReady(String placementName) {
        return isHtmlAdReady(placementName, false);
    }

    public static boolean showInterstitial(Activity activity) {
        return showInterstitial(activity, null);
    }

    public static boolean showInterstitial(Activity activity, String placementName) {
        return showHtmlAd(activity, placementName, false);
    }

    public static void cacheRewardedOfferwall() {
        cacheRewardedOfferwall(null);
    }

    public static void cacheRewardedOfferwall(String placementName) {
        cacheHtmlAd(placementName, true);
    }

    public static boolean isRewardedOfferwallReady() {
        return isRewardedOfferwallReady(null);
    }

    public static boolean isRewardedOfferwallReady(String placementName) {
        return isHtmlAdReady(placementName, true);
    }

    public static boolean showRewardedOfferwall(Activity activity) {
        return showRewardedOfferwall(activity, null);
    }

    public static boolean showRewardedOfferwall(Activity activity, String placementName) {
        return showHtmlAd(activity, placementName, true);
    }

    /**
     * The listener hears of each reward of an offerwall offer, found by polling the server. Only
     * the first listener is kept, as for video.
     */
    public static void addRewardedOfferwallListener(VelneZaRewardedListener listener) throws VelneZaException {
        // Unlike addRewardedVideoListener, this method checks set-up and throws rather than doing
        // nothing.
        if (!checkWithCalled()) {
            throw new VelneZaException("Set the SDK up with VelneZa.with(activity, key) first");
        }
        if (mInstance.mOfferwallListeners.isEmpty()) {
            mInstance.mOfferwallListeners.add(listener);
        }
    }

    private static void cacheHtmlAd(String placementName, boolean rewarded) {
        if (!checkWithCalled()) {
            AgLog.w("VelneZa.with has not been called, nothing is cached");
            return;
        }
        // The offerwall and the plain interstitial share AdType.INTERSTITIAL; only the rewarded
        // flag keeps their cache entries apart.
        AdManager.getInstance().prefetchAd(mInstance.mContext, AdType.INTERSTITIAL, placementName, null, null, rewarded, null);
    }

    private static boolean isHtmlAdReady(String placementName, boolean rewarded) {
        // Returns false before AdManager is touched when with has not run.
        return checkWithCalled() && AdManager.getInstance().isCachedAdsContainsKey(AdType.INTERSTITIAL, placementName, null, null, rewarded);
    }

    /**
     * Opens the interstitial screen with the cached ad; the offers of a rewarded one are polled for
     * their reward.
     */
    private static boolean showHtmlAd(final Activity activity, String placementName, final boolean rewarded) {
        // Returns false without any request when nothing is cached. A true result means the fetch
        // started, not that the screen opened: onAdReady runs later, and failures there are only
        // logged.
        if (!isHtmlAdReady(placementName, rewarded)) {
            return false;
        }
        AdManager.getInstance().getAd(mInstance.mContext, AdType.INTERSTITIAL, placementName, null, null, rewarded, new AdManager.Listener() {
            @Override
            public void onAdReady(AdController controller, String html, Map<String, OfferRedirectData> offerRedirectDataMap,
                                  Map<String, OfferData> offerDataMap, Map<String, Object> headerMap, Boolean fromCache, long adLoadingTimeMilisecond) {
                InterstitialActivity.show(activity, html, null, null, rewarded, GlobalSettings.getInstance().isDebug());
                // Each offer of a rewarded ad is registered by its rguid and offer id.
                // RewardedManager then reports its outcome through onRewardSucceeded or
                // onRewardFailed.
                if (rewarded && offerDataMap != null) {
                    for (OfferData offer : offerDataMap.values()) {
                        RewardedManager.getInstance().addPendingAd(offer.getRguid(), offer.getOfferId());
                    }
                }
            }

            @Override
            public void onAdFailed(AdController controller, ErrorCode errorCode) {
                AgLog.w("Interstitial failed to load: " + errorCode);
            }
        });
        return true;
    }

    @Override
    public void onRewardSucceeded(String rguid, String offerId, Integer rewardTokens, String rewardTokensName) {
        for (VelneZaRewardedListener listener : mOfferwallListeners) {
            // A null token count is passed on as 0; the rguid and offer id are not passed to
            // listeners.
            listener.onRewardedSucceeded(rewardTokens != null ? rewardTokens : 0, rewardTokensName);
        }
    }

    @Override
    public void onRewardFailed(String rguid, String offerId) {
        // A failed reward is only logged; no listener hears of it.
        AgLog.w("No reward for offer " + offerId + " (" + rguid + ")");
    }

    // Rewarded and interstitial video, cached by VideoAd

    public static void cacheRewardedVideo() {
        cacheRewardedVideo(null);
    }

    public static void cacheRewardedVideo(String placementName) {
        cacheVideo(placementName, true);
    }

    public static void addRewardedVideoListener(VelneZaRewardedListener listener) {
        addRewardedVideoListener(listener, null);
    }

    public static void addRewardedVideoListener(VelneZaRewardedListener listener, String placementName) {
        // Registered with VideoAd for the placement's rewarded video, without the set-up check
        // that the offerwall listener has.
        VideoAd.addLoadingListener(listener, AdType.VIDEO, placementName, true);
    }

    public static boolean isRewardedVideoReady() {
        return isRewardedVideoReady(null);
    }

    public static boolean isRewardedVideoReady(String placementName) {
        return checkWithCalled() && VideoAd.isReady(AdType.VIDEO, placementName, true);
    }

    public static boolean showRewardedVideo(Activity activity) {
        return showRewardedVideo(activity, null);
    }

    public static boolean showRewardedVideo(Activity activity, String placementName) {
        // Gives false when with has not run; otherwise gives VideoAd.show's result.
        return checkWithCalled() && VideoAd.show(activity, placementName, true);
    }

    public static void cacheInterstitialVideo() {
        cacheInterstitialVideo(null);
    }

    public static void cacheInterstitialVideo(String placementName) {
        cacheVideo(placementName, false);
    }

    public static boolean isInterstitialVideoReady() {
        return isInterstitialVideoReady(null);
    }

    public static boolean isInterstitialVideoReady(String placementName) {
        // Uses the same VIDEO type as rewarded video; the false flag selects the interstitial
        // entry.
        return checkWithCalled() && VideoAd.isReady(AdType.VIDEO, placementName, false);
    }

    public static boolean showInterstitialVideo(Activity activity) {
        return showInterstitialVideo(activity, null);
    }

    public static boolean showInterstitialVideo(Activity activity, String placementName) {
        return checkWithCalled() && VideoAd.show(activity, placementName, false);
    }

    private static void cacheVideo(String placementName, boolean rewarded) {
        if (!checkWithCalled()) {
            AgLog.w("VelneZa.with has not been called, nothing is cached");
            return;
        }
        // The arguments here go in a different order from the other VideoAd calls: type, then
        // rewarded flag, then placement.
        VideoAd.cache(AdType.VIDEO, rewarded, placementName);
    }

    // Icon, cached by AdManager and shown by IconView

    public static void cacheIcon() {
        cacheIcon(null);
    }

    public static void cacheIcon(String placementName) {
        if (!checkWithCalled()) {
            AgLog.w("VelneZa.with has not been called, nothing is cached");
            return;
        }
        // Icons are always fetched as not rewarded; IconView shows the cached icon later.
        AdManager.getInstance().prefetchAd(mInstance.mContext, AdType.ICON, placementName, null, null, false, null);
    }

    // The device, the user and the SDK's own stored properties

    public Context getContext() {
        return mContext;
    }

    public String getPublisherId() {
        return mPublisherId;
    }

    /**
     * The device's advertising id, read from Play services at each set-up; null when there is
     * none (requests then carry the installation id).
     */
    public String getGoogleAdvertisingId() {
        return mGoogleAdvertisingId;
    }

    private void readGoogleAdvertisingId() {
        // Captured in a final local so that the background task can use it.
        final Context context = mContext;
        // The client may not be called on the UI thread.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // Starts as null, so a failed read stores null and replaces any id from an earlier
                // set-up.
                String id = null;
                try {
                    id = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
                } catch (Exception e) {
                    AgLog.w("No advertising id: " + e);
                }
                mGoogleAdvertisingId = id;
                return null;
            }
        }.execute();
    }

    /**
     * The id the ad server gave this installation (generateUserIdentifier), kept across starts.
     */
    public String getInstallationUuid() {
        // Null until the server's answer has been stored.
        return properties().getString(INSTALLATION_UUID, null);
    }

    private void requestInstallationUuid() {
        ApiFactory.getInstance().createAdApiService().generateUserIdentifier(new AdApiServiceSimple.onDataReceiveListener() {
            @Override
            public void onResponse(byte[] data, Map<String, Object> headerParams) {
                // The response is decoded as UTF-8 and trimmed, so surrounding whitespace or a
                // trailing newline never becomes part of the id.
                String uuid = new String(data, Charset.forName("UTF-8")).trim();
                if (uuid.length() > 0) {
                    // apply writes to disk later, but getInstallationUuid sees the new value at
                    // once.
                    properties().edit().putString(INSTALLATION_UUID, uuid).apply();
                }
            }

            @Override
            public void onFailure(ErrorCode errorCode) {
                AgLog.w("No installation id from the server: " + errorCode);
            }
        });
    }

    public String getDeviceBrand() {
        return Build.BRAND;
    }

    public String getDeviceModel() {
        return Build.MODEL;
    }

    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public DeviceScreenSize getDeviceScreenSize() {
        return DeviceScreenSize.fromConfiguration(mContext.getResources().getConfiguration());
    }

    public DeviceInfo getDeviceInfo() {
        // Large and extra-large screens report ANDROID_TABLET; all other screens report
        // ANDROID_PHONE.
        return isTablet(mContext) ? DeviceInfo.ANDROID_TABLET : DeviceInfo.ANDROID_PHONE;
    }

    /**
     * The folder of the SDK's cached files.
     */
    public String getAggGradeFolderName() {
        File folder = new File(mContext.getFilesDir(), CACHE_FOLDER_NAME);
        // An existing folder is returned as it is; otherwise the folder and its parents are
        // created. The result is null when creation fails, e.g. when a file already uses the name.
        return folder.isDirectory() || folder.mkdirs() ? folder.getAbsolutePath() : null;
    }

    private SharedPreferences properties() {
        return mContext.getSharedPreferences(PROPERTIES_NAME, Context.MODE_PRIVATE);
    }

    public void putIntProperty(String name, int value) {
        properties().edit().putInt(name, value).apply();
    }

    public Integer getIntProperty(String name) {
        SharedPreferences properties = properties();
        // contains is checked first, so a key that was never written gives null rather than the
        // default 0.
        return properties.contains(name) ? properties.getInt(name, 0) : null;
    }

    public void putLongProperty(String name, long value) {
        properties().edit().putLong(name, value).apply();
    }

    public Long getLongProperty(String name) {
        SharedPreferences properties = properties();
        // Follows the same rule as getIntProperty: a key that was never written gives null.
        return properties.contains(name) ? properties.getLong(name, 0) : null;
    }

    public void putDoubleProperty(String name, Double value) {
        // Stored as text because SharedPreferences has no double type, e.g. 1.5 is stored as
        // "1.5".
        properties().edit().putString(name, String.valueOf(value)).apply();
    }

    public Double getDoubleProperty(String name) {
        String value = properties().getString(name, null);
        // A key that was never written gives null; otherwise the stored text is parsed back.
        return value != null ? Double.valueOf(value) : null;
    }
}
