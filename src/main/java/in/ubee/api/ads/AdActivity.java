/*
 * Hosts one full-screen ad fragment chosen by an execution mode. Static start methods check their
 * input, put the mode and any serializable payload (ad, click target or URL) into an intent, and
 * launch the activity. Interstitial and expanded ads go through the InterstitialHolder singleton
 * instead of extras. onCreate initializes the SDK, reads the mode from saved state or the intent,
 * applies a theme and adds the matching fragment under TAG unless one was restored. onDestroy
 * clears the holder slot for its mode, and onResume finishes the activity whenever ADS is not
 * active.
 */
package in.ubee.api.ads;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;

import in.ubee.android.R;
import in.ubee.api.Ubee;
import in.ubee.api.UbeeInitializer;
import in.ubee.api.ads.core.ClickTarget;
import in.ubee.api.ads.core.InterstitialHolder;
import in.ubee.api.ads.interstitial.InterstitialAd;
import in.ubee.api.ads.interstitial.InterstitialAdFragment;
import in.ubee.api.ads.notification.NotificationAdFragment;
import in.ubee.api.models.AdData;
import in.ubee.api.models.NotificationAd;
import in.ubee.private_.AdClickFragment;
import in.ubee.private_.BaseFragment;
import in.ubee.private_.ClickAction;
import in.ubee.private_.EmptyCheck;
import in.ubee.private_.ErrorReporter;
import in.ubee.private_.ExpandedAd;
import in.ubee.private_.ExpandedAdFragment;
import in.ubee.private_.LogTags;
import in.ubee.private_.StorePictureFragment;
import in.ubee.private_.WebViewFragment;

/**
 * A container for full-screen ad content.
 */
@SuppressLint("Registered")
public class AdActivity extends Activity {

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // IMPLEMENTATION SPECIFIC
    ////////////////////////////////////////////////////////////////////////////////////////////////

    private static final String TAG = LogTags.tagFor(AdActivity.class);

    /**
     * Extra keys shared by the start methods and onCreate; the mode key is also used in the
     * saved-instance bundle.
     */
    private static final String EXTRA_PARAM_EXECUTION_MODE = "ExecutionMode";
    private static final String EXTRA_PARAM_ADVERTISEMENT = "advertisement";
    private static final String EXTRA_PARAM_AD_CLICK_URLS = "adClickUrls";
    private static final String EXTRA_PARAM_URL = "url";

    /**
     * Each mode selects one fragment in newAdFragmentByMode and one theme in getThemeResIdByMode.
     * Modes travel as Serializable values, which are stored by constant name, so renaming a
     * constant affects saved state and pending intents.
     */
    protected enum ExecutionMode {
        MANAGE_AD_CLICK,
        SHOW_AD_CONTENT_IN_WEB_VIEW,
        SHOW_INTERSTITIAL_AD_BANNER,
        SHOW_EXPANDED_AD_BANNER,
        SHOW_NOTIFICATION_AD_BANNER,
        STORE_PICTURE
    }

    /**
     * Stays null when ADS was inactive at creation; onDestroy and onSaveInstanceState then act on
     * a null mode.
     */
    private ExecutionMode mMode;
    /**
     * Looked up by TAG after recreation, so back presses reach the restored fragment rather than a
     * new one.
     */
    private BaseFragment mAdFragment;


    /**
     * Saved state wins over the intent so a recreated activity keeps the mode it first ran with;
     * returns null when neither holds the key.
     */
    private static ExecutionMode getExecutionMode(Bundle savedInstanceState, Intent intent) {
        if (savedInstanceState != null && savedInstanceState.containsKey(EXTRA_PARAM_EXECUTION_MODE)) {
            return (ExecutionMode) savedInstanceState.getSerializable(EXTRA_PARAM_EXECUTION_MODE);
        } else if (intent != null && intent.hasExtra(EXTRA_PARAM_EXECUTION_MODE)) {
            return (ExecutionMode) intent.getSerializableExtra(EXTRA_PARAM_EXECUTION_MODE);
        }

        return null;
    }

    /**
     * Builds a line such as "Restarting AdActivity to show expanded ad" when restartedActivity is
     * true, or "Creating AdActivity for managing ad click" otherwise.
     */
    private static String getLogMessageByMode(@NonNull ExecutionMode mode, boolean restartedActivity) {
        String logMessage = (restartedActivity ? "Restarting" : "Creating") + " AdActivity ";

        switch (mode) {
            case MANAGE_AD_CLICK:
                logMessage += "for managing ad click";
                break;

            case SHOW_AD_CONTENT_IN_WEB_VIEW:
                logMessage += "to show content using web view";
                break;

            case SHOW_INTERSTITIAL_AD_BANNER:
                logMessage += "to show interstitial ad";
                break;

            case SHOW_EXPANDED_AD_BANNER:
                logMessage += "to show expanded ad";
                break;

            case SHOW_NOTIFICATION_AD_BANNER:
                logMessage += "to show notification ad";
                break;

            case STORE_PICTURE:
                logMessage += "to store picture";
                break;
        }

        return logMessage;
    }

    /**
     * Web view content gets the action-bar theme, expanded ads and picture storing get the
     * no-action-bar theme, and every other mode the plain theme. A null mode throws in the switch,
     * which onCreate's catch turns into an error report and finish.
     */
    private static int getThemeResIdByMode(@NonNull ExecutionMode mode) {
        int themeResId;

        switch (mode) {
            case SHOW_AD_CONTENT_IN_WEB_VIEW:
                themeResId = R.style.Theme_UBAdActivity_ActionBar;
                break;

            case SHOW_EXPANDED_AD_BANNER:
            case STORE_PICTURE:
                themeResId = R.style.Theme_UBAdActivity_NoActionBar;
                break;

            default:
                themeResId = R.style.Theme_UBAdActivity;
                break;
        }

        return themeResId;
    }

    /**
     * Reads all three payload extras regardless of mode, each null if absent, and passes on only
     * the one the mode needs. Interstitial and expanded fragments take no arguments because their
     * ads sit in InterstitialHolder. For notification mode the advertisement extra must be a
     * NotificationAd or the cast throws.
     */
    private static BaseFragment newAdFragmentByMode(@NonNull ExecutionMode mode, @NonNull Intent intent) {

        AdData ad = (AdData) intent.getSerializableExtra(EXTRA_PARAM_ADVERTISEMENT);
        ClickTarget clickTarget = (ClickTarget) intent.getSerializableExtra(EXTRA_PARAM_AD_CLICK_URLS);
        String url = intent.getStringExtra(EXTRA_PARAM_URL);

        BaseFragment adFragment;
        switch (mode) {
            case MANAGE_AD_CLICK:
                adFragment = AdClickFragment.newInstance(ad, clickTarget);
                break;

            case SHOW_AD_CONTENT_IN_WEB_VIEW:
                adFragment = WebViewFragment.newInstance(url);
                break;

            case SHOW_INTERSTITIAL_AD_BANNER:
                adFragment = InterstitialAdFragment.newInstance();
                break;

            case SHOW_EXPANDED_AD_BANNER:
                adFragment = ExpandedAdFragment.newInstance();
                break;

            case SHOW_NOTIFICATION_AD_BANNER:
                adFragment = NotificationAdFragment.newInstance(
                        (NotificationAd) ad
                );
                break;

            case STORE_PICTURE:
                adFragment = StorePictureFragment.newInstance(url);
                break;

            default:
                adFragment = null;
                break;
        }

        return adFragment;
    }

    /**
     * Reports the failure against the ADS feature and closes the activity, so a screen that failed
     * partway is not left open.
     */
    private void onError(Throwable e) {
        ErrorReporter.reportForFeature(TAG, e, Ubee.Feature.ADS, true);
        finish();
    }

    /**
     * A context that is not an activity has no task for the new screen to join, so NEW_TASK is
     * added; from an activity the ad opens in the caller's task.
     */
    private static void startActivity(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        context.startActivity(intent);
    }


    ////////////////////////////////////////////////////////////////////////////////////////////////
    // API
    ////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Starts {@link AdActivity} to manage ad click.
     *
     * @param context     current context
     * @param ad          {@link AdData} instance
     * @param clickTarget {@link ClickTarget} instance
     * @return {@code true} if the {@link AdActivity} is started, {@code false} otherwise
     */
    public static boolean startActivityToManageAdClick(Context context, AdData ad, ClickTarget clickTarget) {
        // Launches only when both arguments are present and ClickAction reports the click can be
        // handled on this context; the && chain skips building ClickAction when either argument is
        // null.
        boolean started = ad != null && clickTarget != null && new ClickAction(ad, clickTarget).isAvailable(context);

        if (started) {
            Intent intent = new Intent(context, AdActivity.class);
            intent.putExtra(EXTRA_PARAM_EXECUTION_MODE, ExecutionMode.MANAGE_AD_CLICK);
            intent.putExtra(EXTRA_PARAM_ADVERTISEMENT, ad);
            intent.putExtra(EXTRA_PARAM_AD_CLICK_URLS, clickTarget);

            startActivity(context, intent);
        }

        return started;
    }

    /**
     * Starts {@link AdActivity} to show ad content in a web view.
     *
     * @param context current context
     * @param url     URL to show content for
     * @return {@code true} if the {@link AdActivity} is started, {@code false} otherwise
     */
    public static boolean startActivityToShowAdContentInWebView(Context context, String url) {
        // Only null is rejected; an empty URL is still passed on, unlike
        // startActivityToStorePicture, which requires text.
        boolean started = url != null;

        if (started) {
            Intent intent = new Intent(context, AdActivity.class);
            intent.putExtra(EXTRA_PARAM_EXECUTION_MODE, ExecutionMode.SHOW_AD_CONTENT_IN_WEB_VIEW);
            intent.putExtra(EXTRA_PARAM_URL, url);

            startActivity(context, intent);
        }

        return started;
    }

    /**
     * Starts {@link AdActivity} to show expanded ad.
     *
     * @param context    current context
     * @param expandedAd an instance of {@link ExpandedAd}
     * @return {@code true} if the {@link AdActivity} is started, {@code false} otherwise
     */
    public static boolean startActivityToShowExpandedAd(Context context, ExpandedAd expandedAd) {
        boolean started = expandedAd != null;

        if (started) {
            // The ad is handed over through the holder, not through the intent.
            InterstitialHolder.getInstance().setCallbacks(expandedAd);

            Intent intent = new Intent(context, AdActivity.class);
            intent.putExtra(EXTRA_PARAM_EXECUTION_MODE, ExecutionMode.SHOW_EXPANDED_AD_BANNER);

            startActivity(context, intent);
        }

        return started;
    }

    /**
     * Starts {@link AdActivity} to show interstitial ad.
     *
     * @param context        current context
     * @param interstitialAd an instance of {@link InterstitialAd}
     * @return {@code true} if the {@link AdActivity} is started, {@code false} otherwise
     */
    public static boolean startActivityToShowInterstitialAd(Context context, InterstitialAd interstitialAd) {
        // An interstitial that has not finished loading is refused, so the activity is started
        // only for a loaded ad.
        boolean started = interstitialAd != null && interstitialAd.isLoaded();

        if (started) {
            // The ad is handed over through the holder, not through the intent.
            InterstitialHolder.getInstance().setInterstitial(interstitialAd);

            Intent intent = new Intent(context, AdActivity.class);
            intent.putExtra(EXTRA_PARAM_EXECUTION_MODE, ExecutionMode.SHOW_INTERSTITIAL_AD_BANNER);

            startActivity(context, intent);
        }

        return started;
    }

    /**
     * Starts {@link AdActivity} to show notification ad.
     *
     * @param context        current context
     * @param notificationAd a {@link NotificationAd} instance
     * @return {@code true} if the {@link AdActivity} is started, {@code false} otherwise
     */
    public static boolean startActivityToShowNotificationAd(Context context, NotificationAd notificationAd) {
        // The notification ad travels as an extra, and newAdFragmentByMode casts it back to
        // NotificationAd.
        boolean started = notificationAd != null;

        if (started) {
            Intent intent = new Intent(context, AdActivity.class);
            intent.putExtra(EXTRA_PARAM_EXECUTION_MODE, ExecutionMode.SHOW_NOTIFICATION_AD_BANNER);
            intent.putExtra(EXTRA_PARAM_ADVERTISEMENT, notificationAd);

            startActivity(context, intent);
        }

        return started;
    }

    /**
     * Starts {@link AdActivity} to save picture on device.
     *
     * @param context current context
     * @param url     image URL
     * @return {@code true} if the {@link AdActivity} is started, {@code false} otherwise
     */
    public static boolean startActivityToStorePicture(Context context, String url) {
        // EmptyCheck.hasText decides here, rather than the plain null check used by the web view
        // starter.
        boolean started = EmptyCheck.hasText(url);

        if (started) {
            Intent intent = new Intent(context, AdActivity.class);
            intent.putExtra(EXTRA_PARAM_EXECUTION_MODE, ExecutionMode.STORE_PICTURE);
            intent.putExtra(EXTRA_PARAM_URL, url);

            startActivity(context, intent);
        }

        return started;
    }


    ////////////////////////////////////////////////////////////////////////////////////////////////
    // ACTIVITY LIFE CYCLE
    ////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onBackPressed() {
        try {
            // The fragment gets the first chance to consume the press. The default behaviour runs
            // when there is no fragment or when handleBackPressed returns false.
            if ((mAdFragment != null) ? !mAdFragment.handleBackPressed() : true) {
                super.onBackPressed();
            }
        } catch (Throwable e) {
            onError(e);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // SDK is requested first so that launching straight into this activity still runs
            // setup. Setup happens inside this call, while each feature's start work is posted for
            // later.
            UbeeInitializer.initialize(this, Ubee.Feature.SDK);
            // When ADS is inactive, no fragment is added, mMode stays null and onResume finishes
            // the activity.
            if (Ubee.Feature.ADS.isActive()) {
                mMode = getExecutionMode(savedInstanceState, getIntent());
                setTheme(getThemeResIdByMode(mMode));

                // After recreation the framework restores the fragment under TAG, so a new one is
                // created only on first launch; otherwise two fragments would be stacked.
                mAdFragment = (BaseFragment) getFragmentManager().findFragmentByTag(TAG);
                if (mAdFragment == null) {
                    mAdFragment = newAdFragmentByMode(mMode, getIntent());
                    getFragmentManager().beginTransaction()
                            .add(android.R.id.content, mAdFragment, TAG)
                            .commit();
                }
            }
        } catch (Throwable e) {
            onError(e);
        }
    }

    @Override
    protected void onDestroy() {
        // Clears only the holder slot this mode filled, dropping the ad reference once the screen
        // is destroyed.
        if (mMode == ExecutionMode.SHOW_INTERSTITIAL_AD_BANNER) {
            InterstitialHolder.getInstance().setInterstitial(null);
        } else if (mMode == ExecutionMode.SHOW_EXPANDED_AD_BANNER) {
            InterstitialHolder.getInstance().setCallbacks(null);
        }

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Checked on every resume, so the screen closes if ADS was never active or is no longer
        // active.
        if (!Ubee.Feature.ADS.isActive()) {
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // Stores the mode so getExecutionMode prefers it over the intent when the activity is
        // recreated.
        outState.putSerializable(EXTRA_PARAM_EXECUTION_MODE, mMode);

        super.onSaveInstanceState(outState);
    }
}
