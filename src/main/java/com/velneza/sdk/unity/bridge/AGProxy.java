package com.velneza.sdk.unity.bridge;

import android.app.Activity;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.velneza.sdk.Listeners.IconViewListener;
import com.velneza.sdk.common.AgLog;
import com.velneza.sdk.common.ErrorCode;
import com.velneza.sdk.view.VelneZa;
import com.velneza.sdk.view.VelneZaException;
import com.velneza.sdk.view.VelneZaIconListener;
import com.velneza.sdk.view.VelneZaRewardedListener;
import com.velneza.sdk.view.VelneZaWebView;
import com.velneza.sdk.view.IconView;
import com.unity3d.player.UnityPlayer;

import java.util.concurrent.CountDownLatch;
import java.util.logging.Level;

/**
 * This class is a proxy applied in velneza native plugin
 * Encapsulation of the different services provided by the SDK.
 * Any communication with the velneza native plugin will use the function in this class
 */
public class AGProxy {
    /**
     * Implements signleton design pattern to provide proxy service
     */
    private static AGProxy _instance;
    /**
     * Should be initialize once when integrate with the native plugin
     */
    private boolean init = false;
    /**
     * Hold the publisher key for ongoing initialization
     */
    private String key;
    /**
     * Maintain a reference to current activity bounded to the native plugin
     */
    public Activity _activity;
    /**
     * The game object name to use while using ISendMessage interface in order to communicate with the native plugin on run time
     */
    private String gameObjectName = "";
    /**
     * Maintain a reference to an icon view for incase implementation demand
     */
    private IconView iconView;
    /**
     * Maintain an icon view configuration to be used while display icon view in order to provide anchor view position and margins
     */
    private IconViewConfiguration iconViewConfiguration;
    /**
     * Maintain FrameLayout to apply on in order to display velneza webview as floating view
     */
    private FrameLayout layout;
    /**
     * In order to maintain up to date status field
     */
    public boolean isReadyRewardedOfferwallState, isReadyRewardedVideoState, isReadyInterstitailState, isReadyInterstitialVideoState, interstisialState, videoAdState, offerwallState;
    /**
     * Velneza WebView use to display the rich content provided by velneza
     */
    private WebView webView;
    /**
     * Quick reference to the latest iconView status
     */
    private boolean iconViewDisplayState;
    /**
     * Hold the velneza unity gate build but as for last change
     */
    private String unityVelnezaGateBuildNumber = "26-7-2016-17-30";

    public AGProxy() {
        layout = null;
    }

    /**
     * Implements singleton design pattern
     *
     * @return instance of the current Velneza proxy
     */
    public static AGProxy instance() {
        // Created lazily on the first call and reused after that, so every caller shares the same
        // activity, key, icon view and status fields.
        AgLog.d("AGProxy: instance started");
        if (_instance == null) {
            AgLog.d("AGProxy: instance null");
            _instance = new AGProxy();
            AgLog.d("AGProxy: instance created");
        }
        return _instance;
    }

    /**
     * Encapsulation of game object message, logging any failure instead of throwing
     *
     * @param gameObject   - the game object to send
     * @param functionName - the function name to send on this game object
     * @param message      - the message itself
     */
    private void UnitySendMessage(String gameObject, String functionName, String message) {
        AgLog.d("AGProxy:UnitySendMessage " + gameObject + ", " + functionName + ", " + message);
        // Failures are logged instead of thrown, so a failed delivery to Unity never escapes into
        // the SDK callback that triggered it.
        try {
            UnityPlayer.UnitySendMessage(gameObject, functionName, message);
        } catch (Exception e) {
            AgLog.w("AGProxy:UnitySendMessage error: " + e.getMessage());
            AgLog.w("AGProxy:UnitySendMessage: " + gameObject + ", " + functionName + ", " + message);
        }
    }

    /**
     * Setup the task in UI thread in order to initialize the Velneza main service
     * This functions should be called by the velneza native plugin
     *
     * @param key - the velneza publisher key
     */
    public void initialize(final String key) {
        AgLog.d("AGProxy: initialize started");
        // Set the class properties for the ongoing initialization
        this.key = key;
        // The activity is captured once here. getActivity falls back to
        // UnityPlayer.currentActivity only while this field is null.
        this._activity = UnityPlayer.currentActivity;
        // Check the Current activity for the running Unity app to run on UI thread as recommended
        if (getActivity() != null) {
            // Use AppActivity retrieved from UnityPlayer class to properly bind the current activity in order to complete the velneza SDK service
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    AgLog.d("AGProxy: initialize got activity");
                    // This is the singleton that accepts the initialization parameters as key and context
                    AgLog.d("AGProxy: initialize VelneZa");
                    // This runs later on the UI thread and reads the key from the field, so the
                    // SDK gets whatever key the field holds when the runnable runs.
                    VelneZa.with(getActivity(), AGProxy.this.key);
                    AgLog.i("AGProxy: Velneza SDK Version:" + VelneZa.getSdkVersion() + ",Unity Bridge build number:" + unityVelnezaGateBuildNumber);
                    // Set only after VelneZa.with has run on the UI thread, so test() can report
                    // false right after initialize returns.
                    init = true;
                }
            });
        } else {
            // something really wrong has happened
            AgLog.w(" problem, initialize no activity");
        }
        // Setup initial configuration with default values in order to be later used on run time while implementation seek for those values
        this.iconViewConfiguration = new IconViewConfiguration(0, 0, 0, 0, 0);
        // The icon view configuration created just above starts with all values at zero.
        // validateIconViewConfiguration rejects that, so the icon web view is not placed until
        // setIconViewConfiguration supplies a nonzero height, width and anchor.
        AgLog.d("AGProxy: initialize ended");
    }

    /**
     * Release the SDK resources
     */
    public void destroy() {
        AgLog.d("AGProxy:destroy: release resources");
        VelneZa.destroy();
    }

    /**
     * Set the log level as off once called
     */
    public void setLogOff() {
        VelneZa.setLogLevel(Level.OFF);
    }

    /**
     * Setting up velneza for background caching for the selected ad types
     *
     * @param interstitial
     * @param offerwall
     * @param rewardedVideo
     * @param interstitialVideo
     * @param iconView
     */
    public void initCache(final boolean interstitial, final boolean offerwall, final boolean rewardedVideo, final boolean interstitialVideo, final boolean iconView) {
        AgLog.d("AGProxy: initCache base on implementation selected modes: interstitial:" + interstitial + ", offerwall:" + offerwall + ", rewardedVideo:" + rewardedVideo + ", interstitialVideo:" + interstitialVideo + ", iconView:" + iconView);
        /**
         * Handle the cache operation in ui thread as recommended
         */
        if (getActivity() != null) {
            // The cache calls run in this order: interstitial, offerwall, rewarded video,
            // interstitial video, icon view. Each one posts again with runOnUiThread. Because this
            // is already the UI thread, those posts run right away rather than being queued.
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    if (interstitial) {
                        cacheInterstitial();
                    }
                    if (offerwall) {
                        cacheOfferwall();
                    }
                    if (rewardedVideo) {
                        cacheRewardedVideo();
                    }
                    if (interstitialVideo) {
                        cacheInterstitialVideo();
                    }
                    if (iconView) {
                        cacheIconView();
                    }
                }
            });
        } else {
            AgLog.w("AGProxy: initialize no activity");
            // something really wrong has happened
        }
        AgLog.d("AGProxy:initCache ended");
    }

    /**
     * Force cache operation on offerwall
     * This should be called by the native plugin only
     */
    public void cacheOfferwall() {
        cacheOfferwall(null);
    }

    public void cacheOfferwall(final String placementName) {
        AgLog.d("AGProxy: cacheOfferwall: Force Offerwall load .... placementName=" + placementName);
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A null placement uses the SDK's no-placement overloads, and any non-null
                    // name is passed through unchanged.
                    if (placementName == null) {
                        VelneZa.cacheRewardedOfferwall();
                        AgLog.d("AGProxy:VelneZa.cacheRewardedOfferwall()");
                    } else {
                        VelneZa.cacheRewardedOfferwall(placementName);
                        AgLog.d("AGProxy:VelneZa.cacheRewardedOfferwall(placementName)");
                    }
                    /**
                     * This section applies the listener in order to capture the reward call back of the offerwall
                     */
                    AgLog.d("AGProxy:initCache create interstitial rewardedAdsListener");
                    try {
                        // Only the reward callback is forwarded, to Unity's
                        // rewardedOfferwallResultEvent. The SDK keeps only the first listener, so
                        // caching again adds no second one.
                        VelneZa.addRewardedOfferwallListener(new VelneZaRewardedListener() {
                            @Override
                            public void onAdClicked() {
                            }

                            @Override
                            public void onAdClosed() {

                            }

                            @Override
                            public void onAdLoadingFailed() {
                            }

                            @Override
                            public void onAdLoadingSucceeded() {
                            }

                            @Override
                            public void onRewardedSucceeded(int amount, String unitName) {
                                AgLog.d("AGProxy:RewardedOfferwallListener: addRewardedOfferwallListener - onRewardedSucceeded");
                                AGProxy.this.rewardedOfferwallResult(amount, unitName);
                            }
                        });
                    } catch (VelneZaException e) {
                        AgLog.c("AGProxy:problem setting OfferwallListener, exception : " + e.getStackTrace());
                    }
                }
            });
        } else {
            AgLog.d("AGProxy:cacheOfferwall no activity found");
        }
    }

    /**
     * Force cache operation on rewarded video
     * This should be called by native plugin mainly
     */
    public void cacheRewardedVideo() {
        cacheRewardedVideo(null);
    }

    public void cacheRewardedVideo(final String placementName) {
        AgLog.d("AGProxy:cacheVideo: cache rewarded video load .... placementName=" + placementName);
        /**
         * Retrieved the activity and except not to be null
         * Implement the method in ui thread as recommended
         */
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    if (placementName == null) {
                        // The no-placement branch registers its listener without a placement name.
                        // The branch below registers it for the given name.
                        VelneZa.cacheRewardedVideo();
                        Log.d("AGProxy", "VelneZa.cacheRewardedVideo()");
                        /**
                         * Apply listener in order to capture the called back from the SDK on rewarded video
                         */
                        try {
                            // Load results go to Unity as videoloadded and rewards go as
                            // rewardedVideoAdResultEvent. The SDK keeps only the first listener.
                            VelneZa.addRewardedVideoListener(new VelneZaRewardedListener() {
                                @Override
                                public void onAdClicked() {
                                }

                                @Override
                                public void onAdClosed() {
                                    AgLog.d("AGProxy:RewardedVideoListener: onAdClosed");
                                }

                                @Override
                                public void onAdLoadingFailed() {
                                    AgLog.d("AGProxy:RewardedVideoListener: onAdLoadingFailed");
                                    // A load failure is reported to Unity as the string "false".
                                    AGProxy.this.videoLoadSucceeded(false);
                                }

                                @Override
                                public void onAdLoadingSucceeded() {
                                    AgLog.d("AGProxy:RewardedVideoListener: onAdLoadingSucceeded");
                                    AGProxy.this.videoLoadSucceeded(true);
                                }

                                @Override
                                public void onRewardedSucceeded(int amount, String unitName) {
                                    AgLog.d("AGProxy:RewardedVideoListener:onRewardedSucceeded");
                                    AGProxy.this.rewardedVideoAdResult(amount, unitName);
                                }
                            });
                        } catch (Exception e) {
                            AgLog.e("AGProxy:problem setting Video RewardedListener , exception : " + e.getStackTrace());
                        }
                    } else {
                        VelneZa.cacheRewardedVideo(placementName);
                        AgLog.d("AGProxy:VelneZa.cacheRewardedVideo(placementName)");
                        AgLog.d("AGProxy:initialize create video listner - addRewardedVideoListener");
                        try {
                            // The same callbacks as the no-placement branch, but scoped to
                            // placementName.
                            VelneZa.addRewardedVideoListener(new VelneZaRewardedListener() {
                                @Override
                                public void onAdClicked() {

                                }

                                @Override
                                public void onAdClosed() {
                                    AgLog.d("AGProxy:RewardedVideoListener: onAdClosed");

                                }

                                @Override
                                public void onAdLoadingFailed() {
                                    AgLog.d("AGProxy:RewardedVideoListener: onAdLoadingFailed");
                                    AGProxy.this.videoLoadSucceeded(false);

                                }

                                @Override
                                public void onAdLoadingSucceeded() {
                                    AgLog.d("AGProxy:RewardedVideoListener: onAdLoadingSucceeded");
                                    AGProxy.this.videoLoadSucceeded(true);

                                }

                                @Override
                                public void onRewardedSucceeded(int amount, String unitName) {
                                    AgLog.d("AGProxy:RewardedVideoListener:onRewardedSucceeded");
                                    AGProxy.this.rewardedVideoAdResult(amount, unitName);
                                }

                            }, placementName);
                        } catch (Exception e) {
                            AgLog.c("AGProxy:problem setting Video RewardedListener for placement name " + placementName + " , exception : " + e.getStackTrace());
                        }
                    }
                }
            });
        } else {
            // With no activity, the shared videoAdState is cleared, and the interstitial video and
            // rewarded video show methods return it too.
            AgLog.d("AGProxy:cacheVideo no activity found");
            /**
             * We haven't find activity to run on, therefore we should consider that video ad cache operation was failed
             */
            this.videoAdState = false;
        }
    }

    /**
     * Will force cache operation on interstitial
     * This should be called by the unity plugin
     */
    public void cacheInterstitial() {
        cacheInterstitial(null);
    }

    public void cacheInterstitial(final String placementName) {
        AgLog.d("AGProxy:cacheInterstitial: Force Interstitial load .... placementName=" + placementName);
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    if (placementName == null) {
                        VelneZa.cacheInterstitial();
                    } else {
                        VelneZa.cacheInterstitial(placementName);
                    }
                }
            });
        } else {
            AgLog.c("AGProxy: Problem cacheInterstitial no activity found");
        }
    }

    /**
     * Will force cache operation on interstitial video
     * This should be called by the unity plugin
     */
    public void cacheInterstitialVideo() {
        cacheInterstitialVideo(null);
    }

    public void cacheInterstitialVideo(final String placementName) {
        AgLog.d("AGProxy:cacheInterstitialVideo: cache video load ....placementName=" + placementName);
        if (this.getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    if (placementName == null) {
                        VelneZa.cacheInterstitialVideo();
                    } else {
                        VelneZa.cacheInterstitialVideo(placementName);
                    }
                }
            });
        } else {
            // This is the same shared flag that showRewardedVideo and showInterstitialVideo
            // return.
            AgLog.d("AGProxy:cacheVideo no activity found");
            /**
             * We haven't find activity to run on, therefore we should consider that video ad cache operation was failed
             */
            this.videoAdState = false;
        }
    }

    /**
     * When video load operation being complete
     *
     * @param loaded is the state of previous load operation
     */
    private void videoLoadSucceeded(boolean loaded) {
        // Unity receives "true" or "false" through a method named exactly videoloadded on the
        // current game object, and that name must match on the Unity side.
        AgLog.d("AGProxy:videoLoadSucceeded:" + loaded);
        /**
         *  Pass the message for video cache operation to unity running app
         */
        UnitySendMessage(this.gameObjectName, "videoloadded", String.valueOf(loaded));
    }

    /**
     * When called called back with the value about rewarding the end-user
     *
     * @param amount incase set it will reward the end-user will some amount of virtual currancy
     * @param unit   called back with the virtual currency
     */
    private void rewardedVideoAdResult(Integer amount, String unit) {
        // Both rewarded paths end in rewardedAdResult and differ only in the Unity event name.
        AgLog.d("AGProxy:rewardedVideoAdResult: Video Ad Result " + amount + " tokens earned,of unit " + unit);
        rewardedAdResult(amount, unit, "rewardedVideoAdResultEvent");
    }

    private void rewardedOfferwallResult(Integer amount, String unit) {
        AgLog.d("AGProxy:rewardedOfferwallResult: rewarded Offerwall Result " + amount + " tokens earned,of unit " + unit);
        rewardedAdResult(amount, unit, "rewardedOfferwallResultEvent");
    }

    /**
     * Delivery the rewarded results to the gameObject specify on initialization method
     *
     * @param amount         Rewarded virtual currency amouny
     * @param unit           Virtual currency unit selected
     * @param eventIdentifer the gameObject event to call
     */
    private void rewardedAdResult(int amount, String unit, String eventIdentifer) {
        AgLog.d("AGProxy:rewardedAdResult event captured");
        // An amount of zero or below, or a null unit, is reported as the string "failure" rather
        // than as a reward.
        boolean didFailed = false;
        String result = "";
        /**
         *  We expect to have a valid value in amount and unit, if for any reason was missed it is a failure scenario
         */
        if (amount <= 0 || unit == null) {
            AgLog.d("AGProxy:rewardedAdResult amount or unit is missing:" + amount + "," + unit);
            didFailed = true;
        }
        // A valid reward is sent as amount and unit joined by a pipe, so 50 coins becomes
        // "50|coins".
        if (!didFailed) {
            result = String.valueOf(amount) + "|" + unit;
        } else {
            result = "failure";
        }
        // Sent to whatever game object name is set at the moment the callback fires, not when
        // caching started.
        UnitySendMessage(this.gameObjectName, eventIdentifer, result);
    }

    /**
     * Allow to check if rewarded interstitial video is ready to view
     */
    public boolean isRewardedVideoReady() {
        return isRewardedVideoReady(null);
    }

    public boolean isRewardedVideoReady(String placementName) {
        if (placementName == null) {
            // The answer is queried from the SDK on each call and also kept in the public status
            // field.
            this.isReadyRewardedVideoState = VelneZa.isRewardedVideoReady();
        } else {
            this.isReadyRewardedVideoState = VelneZa.isRewardedVideoReady(placementName);
        }
        return this.isReadyRewardedVideoState;
    }

    /**
     * Allow to check if rewarded offer wall is ready to view
     */
    public boolean isRewardedOfferwallReady() {
        return isRewardedOfferwallReady(null);
    }

    public boolean isRewardedOfferwallReady(String placementName) {
        if (placementName == null) {
            this.isReadyRewardedOfferwallState = VelneZa.isRewardedOfferwallReady();
        } else {
            this.isReadyRewardedOfferwallState = VelneZa.isRewardedOfferwallReady(placementName);
        }
        return this.isReadyRewardedOfferwallState;
    }

    /**
     * Allow to check if non rewarded interstitial is ready to view
     */
    public boolean isInterstitialReady() {
        return isInterstitialReady(null);
    }

    public boolean isInterstitialReady(String placementName) {
        if (placementName == null) {
            // The result is also stored in the public field, whose name is used as it stands.
            this.isReadyInterstitailState = VelneZa.isInterstitialReady();
        } else {
            this.isReadyInterstitailState = VelneZa.isInterstitialReady(placementName);
        }
        return this.isReadyInterstitailState;
    }

    /**
     * Allow to check if non rewarded interstitial video is ready to view
     */
    public boolean isInterstitialVideoReady() {
        return isInterstitialVideoReady(null);
    }

    public boolean isInterstitialVideoReady(String placementName) {
        if (placementName == null) {
            this.isReadyInterstitialVideoState = VelneZa.isInterstitialVideoReady();
        } else {
            this.isReadyInterstitialVideoState = VelneZa.isInterstitialVideoReady(placementName);
        }
        return this.isReadyInterstitialVideoState;
    }

    /**
     * SDK Version of velneza
     *
     * @return the current version as string
     */
    public String getSDKVersion() {
        return VelneZa.getSdkVersion();
    }

    /**
     * Retrieve the unity bridge version
     *
     * @return the current version implements as string
     */
    public String getUnityPluginVersion() {
        /**
         * TODO: Need to inject from other project such as name of the unity bridge project
         */
        return VelneZa.getSdkVersion() + "_unity";
    }

    /**
     * Incase set specify the object game which should apply  the call back from the SDK
     *
     * @param gameObjectName the name of the game object
     */
    public void setGameObjectName(String gameObjectName) {
        AgLog.d("AGProxy:setGameObjectName -> " + gameObjectName);
        this.gameObjectName = gameObjectName;
    }

    /*
    /
     * Render the interstitial service windows is shown
     * @return Boolean value to indicate if windows has been rendered and display
     */
    public boolean showInterstitial() {
        return showInterstitial(null);
    }

    public boolean showInterstitial(final String placementName) {
        AgLog.d("AGProxy:showInterstitial activated");
        /**
         * Get current activity and ensure its not null
         * the context is used in order to handle the interstitial display on top native plugin activity
         */
        if (getActivity() != null) {
            // Off the UI thread, this waits for the show to run there, so the value returned
            // below is the result of this show.
            runOnUiThreadAndWait(new Runnable() {
                public void run() {
                    if (placementName == null) {
                        interstisialState = VelneZa.showInterstitial(getActivity());
                    } else {
                        interstisialState = VelneZa.showInterstitial(getActivity(), placementName);
                    }
                }
            });
        } else {
            /**
             * We haven't find activity to run on, therefore the interstitial could not be shown
             */
            AgLog.d("AGProxy:showInterstitial no activity");
            this.interstisialState = false;
        }
        return this.interstisialState;
    }

    /**
     * Render the interstitial video on top of existing activity from the native plug in
     */
    public boolean showInterstitialVideo() {
        return showInterstitialVideo(null);
    }

    public boolean showInterstitialVideo(final String placementName) {
        AgLog.d("AGProxy:showInterstitialVideo start");
        /**
         * Retrieve the activity and make sure that reference to the current activity is not null
         */
        if (getActivity() != null) {
            runOnUiThreadAndWait(new Runnable() {
                public void run() {
                    if (placementName == null) {
                        // showRewardedVideo writes the same videoAdState field, so whichever video
                        // show ran last decides the value returned.
                        videoAdState = VelneZa.showInterstitialVideo(getActivity());
                    } else {
                        videoAdState = VelneZa.showInterstitialVideo(getActivity(), placementName);
                    }
                }
            });
        } else {
            /**
             * We haven't find activity to run on, therefore the video ad could not be shown
             */
            AgLog.d("AGProxy:showInterstitialVideo -> show Video Ad could not locate unity main activity");
            this.videoAdState = false;
        }
        return this.videoAdState;
    }

    /**
     * Show the rewarded video  window on top of UnityPlayer
     */
    public boolean showRewardedVideo() {
        return showRewardedVideo(null);
    }

    public boolean showRewardedVideo(final String placementName) {
        AgLog.d("AGProxy:showRewardedVideo start");
        if (getActivity() != null) {
            runOnUiThreadAndWait(new Runnable() {
                public void run() {
                    if (placementName == null) {
                        videoAdState = VelneZa.showRewardedVideo(getActivity());
                    } else {
                        videoAdState = VelneZa.showRewardedVideo(getActivity(), placementName);
                    }
                }
            });
        } else {
            AgLog.d("AGProxy:showRewardedVideo -> show Video Ad could not locate unity main activity");
            this.videoAdState = false;
        }
        return this.videoAdState;
    }

    /**
     * Show the velneza offer wall screen on top of native plugin
     */
    public boolean showRewardedOfferwall() {
        return showRewardedOfferwall(null);
    }

    public boolean showRewardedOfferwall(final String placementName) {
        AgLog.d("AGProxy:showRewardedOfferwall activated");
        if (getActivity() != null) {
            runOnUiThreadAndWait(new Runnable() {
                public void run() {
                    if (placementName == null) {
                        offerwallState = VelneZa.showRewardedOfferwall(getActivity());
                    } else {
                        offerwallState = VelneZa.showRewardedOfferwall(getActivity(), placementName);
                    }
                }
            });
        } else {
            AgLog.d("AGProxy:showRewardedOfferwall no activity");
            this.offerwallState = false;
        }
        return this.offerwallState;
    }

    public boolean showIconView() {
        AgLog.d("AGProxy:showIconView activated");
        if (getActivity() != null) {
            runOnUiThreadAndWait(new Runnable() {
                public void run() {
                    AgLog.d("AGProxy:showIconView show");
                    /**
                     * Check if previous iconview call back provide a web view
                     * If we have it, reuse it directly
                     * Otherwise lets try to show the iconview from cache.
                     */
                    if (AGProxy.this.webView == null) {
                        // iconView is created only by cacheIconView; before it has run there is
                        // nothing to show.
                        iconViewDisplayState = iconView != null && iconView.show();
                    } else {
                        // Once a web view is held, it is re-attached directly with the current
                        // configuration instead of asking the icon view again.
                        addIconViewToFrameLayout();
                    }
                }
            });
        } else {
            AgLog.d("AGProxy:showIconView  no activity");
            /**
             * no activity defined, anyway an iconview will not be shown
             */
        }
        // This only changes when the iconView.show() branch runs. Re-attaching a held web view
        // leaves it as it was.
        return this.iconViewDisplayState;
    }

    /**
     * Force caching operation for the iconview
     */
    public void cacheIconView() {
        cacheIconView(null);
    }

    public void cacheIconView(final String placementName) {
        AgLog.d("AGProxy: cacheIconView: Force cache Icon View load .... placementName=" + placementName);
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    if (placementName == null) {
                        AgLog.d("AGProxy:VelneZa.cacheIcon() with listner");
                        VelneZa.cacheIcon();
                        AgLog.d("AGProxy:cacheIconView cache done");

                    } else {
                        VelneZa.cacheIcon(placementName);
                        AgLog.d("AGProxy:VelneZa.cacheIcon(placementName)");
                    }
                    // The icon view is built only once. A later call with a different placement
                    // name keeps the first instance and the placement it was built with.
                    if (iconView == null) {
                        AgLog.d("AGProxy:cacheIconView create iconView");
                        if (placementName == null) {
                            // Built on the application context rather than the activity itself.
                            iconView = new IconView(AGProxy.this.getActivity().getApplicationContext());
                        } else {
                            iconView = new IconView(AGProxy.this.getActivity().getApplicationContext(), placementName);
                        }
                    }
                    // Each call to cacheIconView adds another pair of listeners to the same icon
                    // view.
                    iconView.addListener(new VelneZaIconListener() {
                        @Override
                        public void onAdClicked(VelneZaWebView view) {
                        }

                        @Override
                        public void onAdClose(VelneZaWebView view) {
                        }

                        @Override
                        public void onAdFailed(VelneZaWebView view, ErrorCode code) {
                        }

                        @Override
                        public void onAdLoaded(final VelneZaWebView velneZaWebView) {
                            // Only a load that arrives while no web view is held gets attached.
                            // Once one is held, later loads leave the displayed view as is.
                            if (AGProxy.this.webView == null) {
                                AgLog.d("AGProxy:iconview VelneZaIconListener->onAdLoaded event call and no web view has been set yet");
                                if (AGProxy.this.getActivity() != null) {
                                    // The attach is posted to the UI thread because it changes the
                                    // view hierarchy.
                                    AGProxy.this.getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            AGProxy.this.setIconViewToFrameLayout(velneZaWebView);
                                        }
                                    });
                                } else {
                                    AgLog.d("AGProxy:iconview VelneZaIconListener->onAdLoaded no activity");
                                }
                            }

                        }

                        @Override
                        public void onIconMaximized() {

                        }
                    });
                    iconView.addListener(new IconViewListener() {
                        @Override
                        public void onIconViewClick() {
                            AgLog.d("AGProxy:iconview IconViewListener->onIconViewClick event called");
                            if (AGProxy.this.getActivity() != null) {
                                AGProxy.this.getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // A click swaps in the web view the icon view currently
                                        // reports as visible, replacing any held one.
                                        VelneZaWebView currentWebView = iconView.getCurrentVisible();
                                        AGProxy.this.setIconViewToFrameLayout(currentWebView);
                                    }
                                });
                            } else {
                                AgLog.d("AGProxy:iconview IconViewListener->onIconViewClick no activity");
                            }
                        }
                    });
                }
            });
        } else {
            AgLog.d("AGProxy:cacheOfferwall no activity found");
        }
    }

    /**
     * Allow to set the configuration for the icon view
     *
     * @param height        In dp
     * @param width         In dp
     * @param anchorPostion
     * @param offestXMargin In dp
     * @param offestYMargin In dp
     */
    public void setIconViewConfiguration(int height, int width, int anchorPostion, int offestXMargin, int offestYMargin) {
        // This must be called after initialize, which creates the configuration object, and
        // changes take effect the next time the web view is attached.
        this.iconViewConfiguration.setHeight(height);
        this.iconViewConfiguration.setWidth(width);
        this.iconViewConfiguration.setAnchorPosition(anchorPostion);
        this.iconViewConfiguration.setOffestXMargin(offestXMargin);
        this.iconViewConfiguration.setOffestYMargin(offestYMargin);
        AgLog.d("AGProxy:setIconViewConfiguration current configuration" + this.iconViewConfiguration.toString());
    }

    /**
     * Allow to hide icon view
     */
    public void hideIconView() {
        AgLog.d("AGProxy:hideIconView activated");
        /**
         * Check this.webView has been set, otherwise do nothing
         */
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    removeIconViewToFrameLayout();
                }
            });
        } else {
            AgLog.d("AGProxy:hideIconView no activity");
        }
    }

    /**
     * test method only
     */
    public String test() {
        return "test: " + System.currentTimeMillis() + " init " + init;
    }

    /**
     * Assign the key for the instance
     */
    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Retrieve the current key for e current instance
     *
     * @return the current key
     */
    public String getKey() {
        return this.key;
    }

    /**
     * Context assigned to this object
     *
     * @return the current context for the current instance
     */
    private Activity getActivity() {
        // The activity captured at initialize is preferred. UnityPlayer.currentActivity is used
        // only when no activity has been stored.
        return _activity != null ? _activity : UnityPlayer.currentActivity;
    }

    /**
     * Runs the task on the UI thread and waits until it has run, so that a show called from
     * Unity's own thread returns the result of that show.
     */
    private void runOnUiThreadAndWait(final Runnable runnable) {
        final CountDownLatch done = new CountDownLatch(1);
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                try {
                    runnable.run();
                } finally {
                    done.countDown();
                }
            }
        });
        try {
            done.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Validate the icon view configuration is set properly
     */
    private boolean validateIconViewConfiguration(IconViewConfiguration configuration) {
        boolean isValid = true;
        // Height, width and anchor must all be nonzero. The offsets may be zero or negative. Any
        // nonzero anchor passes, including values outside 1 to 9.
        if (configuration.getHeight() == 0) {
            isValid = false;
        } else if (configuration.getWidth() == 0) {
            isValid = false;
        } else if (configuration.getAnchorPosition() == 0) {
            isValid = false;
        }
        return isValid;
    }

    /**
     * Use FrameLayout to apply the webview with correct configuration as it support display overview
     * TODO: Still on debug mode, attempt to change the unity view context in order to better display the content over the running unity app
     */
    private void setIconViewToFrameLayout(VelneZaWebView velneZaWebView) {
        /**
         * Incase layout is not exixsts create one as screen as fullscreen, or otherwise set the webvew as content
         */
        if (validateIconViewConfiguration(this.iconViewConfiguration)) {
            // The full-screen FrameLayout is created once and added over the activity's existing
            // content, and it is reused for every later icon web view.
            if (layout == null) {
                AgLog.d("AGProxy:setIconViewToFrameLayout create FrameLayout");
                layout = new FrameLayout(getActivity());
                getActivity().addContentView(layout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                layout.setFocusable(true);
                layout.setFocusableInTouchMode(true);
            }
            // The previous web view has to be removed before the field is overwritten, otherwise
            // it would stay on screen with no reference left to remove it.
            if (this.webView != null) {
                layout.removeView(this.webView);
            }
            this.webView = velneZaWebView.getmWebView();
            // The inner WebView is detached from its VelneZaWebView parent first, because Android
            // refuses to add a view that already has a parent.
            velneZaWebView.removeView(this.webView);
            // Sizes are given in dp and truncated to whole pixels. For example, 50 dp at density
            // 2.625 gives 131.25, which becomes 131 px.
            int heightInPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this.iconViewConfiguration.getHeight(), getActivity().getApplicationContext().getResources().getDisplayMetrics());
            int widthInPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this.iconViewConfiguration.getWidth(), getActivity().getApplicationContext().getResources().getDisplayMetrics());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(widthInPixels, heightInPixels);
            params = generateIconViewScreenPosition(params);
            AgLog.d("AGProxy:setIconViewToFrameLayout webView params=" + params);
            // Only the bare WebView is placed in the overlay, with the computed size, gravity and
            // margins.
            layout.addView(this.webView, params);
        } else {
            /**
             * Icon view design was not introduced to the object before its display
             */
            AgLog.w("AGProxy:iconview onAdClicked Configuration has not been initialized, " + iconViewConfiguration.toString());
        }
    }

    /**
     * Re-add the already retrieved icon view web view to the FrameLayout if applied
     */
    private void addIconViewToFrameLayout() {
        // Nothing happens until setIconViewToFrameLayout has created the layout. The configuration
        // is not validated again here.
        if (layout != null) {
            if (this.webView != null) {
                // The held view is removed first so that adding it back does not fail because it
                // already has a parent.
                layout.removeView(this.webView);
            }
            int heightInPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this.iconViewConfiguration.getHeight(), getActivity().getApplicationContext().getResources().getDisplayMetrics());
            int widthInPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this.iconViewConfiguration.getWidth(), getActivity().getApplicationContext().getResources().getDisplayMetrics());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(widthInPixels, heightInPixels);
            params = generateIconViewScreenPosition(params);
            AgLog.d("AGProxy:setIconViewToFrameLayout webView params=" + params);
            layout.addView(this.webView, params);
        }
    }

    /**
     * Allow to remove the iconview from the FrameLayout if applied
     */
    private void removeIconViewToFrameLayout() {
        if (layout != null) {
            if (webView != null) {
                // The reference to the web view is kept, so a later showIconView re-attaches this
                // same view.
                layout.removeView(webView);
            }
        }
    }


    /**
     * 1: TopLeft
     * 2: TopCenter
     * 3: TopRight
     * 4: MiddleLeft
     * 5: MiddleCenter
     * 6: MiddleRight
     * 7: BottomLeft
     * 8: BottomCenter
     * 9: BottomRight
     *
     * @param layoutParams
     */
    private FrameLayout.LayoutParams generateIconViewScreenPosition(FrameLayout.LayoutParams layoutParams) {
        // Anchor values 1 to 9 pick the gravity listed above. For top anchors, the Y offset is
        // negated and used as the top margin. For bottom anchors, it is used as the bottom margin.
        // Middle anchors use a positive offset as the bottom margin and otherwise the negated
        // offset as the top margin.
        switch (this.iconViewConfiguration.getAnchorPosition()) {
            case 1: // Top Left
                layoutParams.gravity = Gravity.START | Gravity.TOP;
                // A Y offset of -10 gives a top margin of 10 dp, pushing the icon down. A positive
                // offset gives a negative margin.
                layoutParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -this.iconViewConfiguration.getOffestYMargin(), getActivity().getApplicationContext().getResources().getDisplayMetrics());
                break;
            case 2: // Top Center
                layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
                layoutParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -this.iconViewConfiguration.getOffestYMargin(), getActivity().getApplicationContext().getResources().getDisplayMetrics());
                break;
            case 3: // Top Right
                layoutParams.gravity = Gravity.END | Gravity.TOP;
                layoutParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -this.iconViewConfiguration.getOffestYMargin(), getActivity().getApplicationContext().getResources().getDisplayMetrics());
                break;
            case 4: // Middle Left
                layoutParams.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
                // A positive offset y is applied as bottom margin, otherwise as top margin
                if (this.iconViewConfiguration.getOffestYMargin() > 0) {
                    layoutParams.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this.iconViewConfiguration.getOffestYMargin(), getActivity().getApplicationContext().getResources().getDisplayMetrics());
                } else {
                    layoutParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -this.iconViewConfiguration.getOffestYMargin(), getActivity().getApplicationContext().getResources().getDisplayMetrics());
                }
                break;
            case 5: // Middle Center
                layoutParams.gravity = Gravity.CENTER;
                // A positive offset y is applied as bottom margin, otherwise as top margin
                if (this.iconViewConfiguration.getOffestYMargin() > 0) {
                    layoutParams.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this.iconViewConfiguration.getOffestYMargin(), getActivity().getApplicationContext().getResources().getDisplayMetrics());
                } else {
                    layoutParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -this.iconViewConfiguration.getOffestYMargin(), getActivity().getApplicationContext().getResources().getDisplayMetrics());
                }
                break;
            case 6: // Middle Right
                layoutParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
                // A positive offset y is applied as bottom margin, otherwise as top margin
                if (this.iconViewConfiguration.getOffestYMargin() > 0) {
                    layoutParams.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this.iconViewConfiguration.getOffestYMargin(), getActivity().getApplicationContext().getResources().getDisplayMetrics());
                } else {
                    layoutParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -this.iconViewConfiguration.getOffestYMargin(), getActivity().getApplicationContext().getResources().getDisplayMetrics());
                }
                break;
            case 7: // Bottom Left
                layoutParams.gravity = Gravity.START | Gravity.BOTTOM;
                // A Y offset of 10 gives a bottom margin of 10 dp, lifting the icon up.
                layoutParams.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this.iconViewConfiguration.getOffestYMargin(), getActivity().getApplicationContext().getResources().getDisplayMetrics());
                break;
            case 8: // Bottom Center
                layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
                layoutParams.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this.iconViewConfiguration.getOffestYMargin(), getActivity().getApplicationContext().getResources().getDisplayMetrics());
                break;
            case 9: // Bottom Right
                layoutParams.gravity = Gravity.END | Gravity.BOTTOM;
                layoutParams.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this.iconViewConfiguration.getOffestYMargin(), getActivity().getApplicationContext().getResources().getDisplayMetrics());
                break;
            // Any other anchor leaves gravity and the vertical margins untouched. Only the X
            // margin below is applied.
            default:
                break;
        }
        /**
         * Setup X margin as come from running configuration
         */
        if (iconViewConfiguration.getOffestXMargin() > 0) {
            // A positive X offset becomes the left margin. Zero or a negative offset is negated
            // into the right margin, so -8 becomes a right margin of 8 dp. This applies whatever
            // the anchor's horizontal gravity is.
            layoutParams.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this.iconViewConfiguration.getOffestXMargin(), getActivity().getApplicationContext().getResources().getDisplayMetrics());
        } else {
            layoutParams.rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -this.iconViewConfiguration.getOffestXMargin(), getActivity().getApplicationContext().getResources().getDisplayMetrics());
        }
        return layoutParams;
    }
}
