package in.ubee.api.ads.interstitial;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.MutableContextWrapper;

import in.ubee.api.Ubee;
import in.ubee.api.ads.AdActivity;
import in.ubee.api.ads.AdError;
import in.ubee.api.ads.AdRequest;
import in.ubee.api.ads.AdType;
import in.ubee.api.ads.core.AdObjectRequestTask;
import in.ubee.api.ads.core.InterstitialHolder;
import in.ubee.api.models.AdData;
import in.ubee.api.profile.UserProfile;
import in.ubee.private_.AdRequestParams;
import in.ubee.private_.EmptyCheck;
import in.ubee.private_.Logger;
import in.ubee.private_.OrientationUtils;
import in.ubee.private_.Preconditions;
import in.ubee.private_.UiThread;

/**
 * Use the InterstitialAd object to load and {@link #show()} an interstitial ad.
 * <p>
 * To use:
 * 
 * <ol>
 * <li>Create an InterstitialAd.</li>
 * <li>Set a listener with {@link #setInterstitialAdListener(InterstitialAdListener)}.</li>
 * <li>Load the ad with {@link #loadAd()} or {@link #loadAd(AdRequest)}.</li>
 * <li>If the ad successfully loads, the listener's {@link InterstitialAdListener#onAdReady(InterstitialAd)} method will be called. If
 * it doesn't, then {@link InterstitialAdListener#onAdError(InterstitialAd, AdError)} will be called with an AdError.</li>
 * <li>If {@link #isLoaded()} returns true, then {@link #show()} the InterstitialAd.</li>
 * <li>Once the ad is displayed to the user, {@link InterstitialAdListener#onAdOpened(InterstitialAd)} will be called.</li>
 * <li>You can load another InterstitialAd now.</li>
 * </ol>
 * <p>
 * InterstitialAd doesn't have to be loaded and shown consecutively. You are free to load an ad at any point and show it at a later
 * time. Loading an ad doesn't immediately take user's screen.
 */
public class InterstitialAd {

    /**
     * Lifecycle of one instance: UNLOADED until a load starts, LOADING while it runs (back to
     * UNLOADED when it fails), LOADED once the view reports loaded, FINISHED after show() or after
     * a fatal load error. Once FINISHED, show() only
     * reports REQUEST_INVALID, so a new object is needed for another interstitial.
     */
    private enum State {

        UNLOADED, LOADING, LOADED, FINISHED
    }

    private AdData mAd;

    /**
     * The interstitial view is built on this wrapper, so onActivityAttached can cast the view's
     * context back and point it at the Activity that shows the ad.
     */
    private final MutableContextWrapper mContext;

    private InterstitialAdListener mListener;

    /**
     * In seconds. Defaults to 7, and setRequestTimeout never lets it go below 5.
     */
    private int mRequestTimeout;

    /**
     * -1 means no orientation has been chosen yet. The first load resolves it from the context. 1
     * is portrait and 2 is landscape.
     */
    private int mScreenOrientation;

    private State mState;

    private InterstitialAdView mInterstitialAdView;

    /**
     * Constructor
     * 
     * @param context
     *            App's Context.
     */
    public InterstitialAd(Context context) {
        Preconditions.checkNotNull(context, "Context");
        mContext = new MutableContextWrapper(context);
        mRequestTimeout = 7;
        mScreenOrientation = -1;
        // If the ads feature is inactive at construction, the object starts FINISHED and can never
        // load or show.
        if (Ubee.Feature.ADS.isActive()) {
            mState = State.UNLOADED;
        } else {
            mState = State.FINISHED;
        }
    }

    /**
     * Second loading stage: the fetched ad is rendered into a view. The state becomes LOADED only
     * after the view reports loaded, so isLoaded() means a ready view exists.
     */
    private void loadInterstitialAdView() {
        mInterstitialAdView = new InterstitialAdView(mContext);
        // This listener is replaced by InterstitialAdFragment when the ad is displayed.
        mInterstitialAdView.setAdListener(new InterstitialAdViewListener() {

            @Override
            public void onAdError(InterstitialAdView adView, AdError error) {
                mState = State.UNLOADED;
                notifyOnAdError(error);
            }

            @Override
            public void onAdLoaded(InterstitialAdView adView) {
                mState = State.LOADED;
                notifyOnAdReady();
            }
        });

        // The listener is set before loading so that a result delivered during loadAd() still
        // reaches it.
        mInterstitialAdView.loadAd(this);
    }

    AdData getAd() {
        return mAd;
    }

    protected InterstitialAdView getInterstitialAdView() {
        return mInterstitialAdView;
    }

    /**
     * Returns the orientation of this interstitial.
     * 
     * @return 1 - portrait and 2 - landscape
     */
    public int getScreenOrientation() {
        return mScreenOrientation;
    }

    /**
     * @return boolean Whether an add has been loaded or not.
     */
    public boolean isLoaded() {
        return mState == State.LOADED;
    }

    /**
     * Loads an interstitial with a basic {@link AdRequest}
     * <p>
     * The listener's {@link InterstitialAdListener#onAdReady(InterstitialAd)} method will be called on successful load or
     * {@link InterstitialAdListener#onAdError(InterstitialAd, AdError)} on failure.
     */
    public void loadAd() {
        AdRequest request = null;
        // With ads inactive the request stays null, and loadAd(AdRequest) then ends in an error
        // instead of a fetch.
        if (Ubee.Feature.ADS.isActive()) {
            request = new AdRequest();
            request.setUserProfile(UserProfile.getSavedProfile(mContext));
        }
        loadAd(request);
    }

    /**
     * Loads an interstitial with the supplied {@link AdRequest}
     * <p>
     * The listener's {@link InterstitialAdListener#onAdReady(InterstitialAd)} method will be called on successful load or
     * {@link InterstitialAdListener#onAdError(InterstitialAd, AdError)} on failure.
     * 
     * @param request
     *            A valid {@link AdRequest} object.
     */
    public void loadAd(final AdRequest request) {
        // All state checks and changes happen on the UI thread.
        UiThread.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Logger.info("Loading InterstitialAd"
                    + (request != null ? (". " + request) : ""));

                // An unsupported SDK version is final: the instance becomes FINISHED before any
                // request is made.
                if (!EmptyCheck.isSdkVersionSupported()) {
                    Logger.warning("InterstitialAd.loadAd() failed. Invalid SDK Version");
                    mState = State.FINISHED;
                    notifyOnAdError(AdError.INVALID_SDK_VERSION);
                    return;
                }

                // Go on if ads are active, or if a load is already in progress so a repeated call
                // is only logged. Any other case finishes the instance with INTERNAL_ERROR.
                if (mState == State.LOADING
                    || Ubee.Feature.ADS.isActive()) {

                    if (mState == State.UNLOADED) {
                        // An orientation given through setScreenOrientation wins. Only -1 is
                        // resolved here, and the result is kept for the ad type and for the
                        // fragment.
                        if (mScreenOrientation == -1) {
                            mScreenOrientation = OrientationUtils.getOrientation(mContext);
                        }

                        AdType type = AdType.getFullscreenType(mContext, mScreenOrientation);

                        AdRequestParams params = new AdRequestParams(type, request, mRequestTimeout);
                        // The request task is registered with InterstitialHolder. On success the
                        // ad is stored before the view load starts, so getAd() is set when the
                        // view reads it.
                        mState = State.LOADING;
                        InterstitialHolder.submit(new AdObjectRequestTask(mContext, params) {

                            @Override
                            public void onAdError(AdError error) {
                                mState = State.UNLOADED;
                                notifyOnAdError(error);
                            }

                            @Override
                            public void onAdReady(AdData ad) {
                                mAd = ad;
                                loadInterstitialAdView();
                            }

                        });
                    } else if (mState == State.LOADING) {
                        Logger.warning("InterstitialAd load error: The InterstitialAd is already loading");
                    } else if (mState == State.LOADED) {
                        Logger.warning("InterstitialAd load error: The InterstitialAd is loaded. Call the show method if you want to open it");
                        // Loading an already loaded ad sends onAdReady again instead of fetching a
                        // new one.
                        notifyOnAdReady();
                    } else if (mState == State.FINISHED) {
                        Logger.warning("InterstitialAd load error: The InterstitialAd is finished. Create another InterstitialAd object if you wish to show interstitials");
                        notifyOnAdError(AdError.REQUEST_INVALID);
                    }

                } else {
                    Logger.warning("InterstitialAd.loadAd() failed. Invalid sdk state");
                    mState = State.FINISHED;
                    notifyOnAdError(AdError.INTERNAL_ERROR);
                }
            }
        });
    }

    protected void notifyOnAdClosed() {
        Logger.info("InterstitialAd is closed");
        if (mListener != null) {
            mListener.onAdClosed(this);
        }
    }

    protected void notifyOnAdError(AdError error) {
        Logger.warning("InterstitialAd error: " + error);
        if (mListener != null) {
            mListener.onAdError(this, error);
        }
    }

    protected void notifyOnAdLeftApplication() {
        Logger.info("InterstitialAd has left application");
        if (mListener != null) {
            mListener.onAdLeftApplication(this);
        }
    }

    protected void notifyOnAdOpened() {
        if (mListener != null) {
            mListener.onAdOpened(this);
        }
    }

    protected void notifyOnAdReady() {
        Logger.info("The InterstitialAd is ready to be shown");
        if (mListener != null) {
            mListener.onAdReady(this);
        }
    }

    /**
     * Precondition: the interstitial view already exists, meaning the ad data has loaded.
     */
    protected void onActivityAttached(Activity activity) {
        ((MutableContextWrapper) mInterstitialAdView.getContext()).setBaseContext(activity);
    }

    /**
     * Sets the listener that will be notified of interstitial related events.
     * 
     * @param listener
     *            The InterstitialAdListener to be notified of relevant events.
     * @see InterstitialAdListener
     */
    public void setInterstitialAdListener(InterstitialAdListener listener) {
        mListener = listener;
    }

    /**
     * Timeout interval for ad requests (Seconds). Default value is 7 seconds.
     * 
     * @param timeout
     *            Timeout interval for ad requests (Seconds). Values below 5 are raised to 5.
     */
    public void setRequestTimeout(int timeout) {
        // For example, 3 becomes 5 and 10 stays 10. Zero and negative values also become 5.
        mRequestTimeout = timeout < 5 ? 5
                : timeout;
    }

    /**
     * Sets the screen orientation of this interstitial.
     * 
     * @param screenOrientation
     *            1 - portrait and 2 - landscape.
     */
    public void setScreenOrientation(int screenOrientation) {
        mScreenOrientation = screenOrientation;
    }

    /**
     * Launch the activity containing the interstitial ad.
     * <p>
     * Note: This wil show the ad if it ready to be shown. This will cause {@link InterstitialAdListener#onAdOpened(InterstitialAd)} to
     * be called when the ad is shown. {@link #isLoaded()} returns true when the interstitial is ready to be shown.
     * 
     * If the ad isn't ready to be shown, meaning {@link #isLoaded()} is false, the listener that is set using
     * {@link #setInterstitialAdListener(InterstitialAdListener)} will be notified of the error.
     */
    public void show() {
        UiThread.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Only a LOADED ad can be shown. FINISHED is set only after the activity starts,
                // so if AdActivity is not declared the ad stays LOADED and show() can be called
                // again.
                if (mState == State.LOADED) {
                    try {
                        AdActivity.startActivityToShowInterstitialAd(mContext, InterstitialAd.this);
                        mState = State.FINISHED;
                    } catch (ActivityNotFoundException ex) {
                        Logger.error("InterstitialAd show error: Missing "
                            + AdActivity.class.getName());
                        notifyOnAdError(AdError.REQUEST_INVALID);
                    }
                } else if (mState == State.FINISHED) {
                    Logger.warning("InterstitialAd show error: The InterstitialAd is finished. Create another InterstitialAd object if you wish to show interstitials");
                    notifyOnAdError(AdError.REQUEST_INVALID);
                } else {
                    Logger.warning("InterstitialAd show error: The InterstitialAd needs to be loaded before trying to show it");
                    notifyOnAdError(AdError.REQUEST_INVALID);
                }
            }
        });
    }
}
