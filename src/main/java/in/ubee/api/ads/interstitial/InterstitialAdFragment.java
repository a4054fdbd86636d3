/*
 * Shows a loaded interstitial inside an activity. onAttach takes the pending InterstitialAd from
 * InterstitialHolder, moves its view onto this activity and locks the orientation. onCreate builds
 * an AdVisualizer from the ad's data, restoring saved state, or finishes when there is no ad.
 * onCreateView reuses the view that InterstitialAd already loaded and swaps in a listener that
 * finishes the fragment on error or close. Later lifecycle calls are passed on to that view.
 */
package in.ubee.api.ads.interstitial;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import in.ubee.api.ads.AdError;
import in.ubee.api.ads.core.InterstitialHolder;
import in.ubee.api.models.AdData;
import in.ubee.private_.AdVisualizer;
import in.ubee.private_.BaseFragment;
import in.ubee.private_.LogTags;

/**
 * @hide
 * 
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class InterstitialAdFragment extends BaseFragment {

    public static final String TAG = LogTags.forClass(InterstitialAdFragment.class);

    public static InterstitialAdFragment newInstance() {
        return new InterstitialAdFragment();
    }

    private InterstitialAd ad;

    private InterstitialAdView adView;

    private AdVisualizer visualizer;

    @Override
    public boolean handleBackPressed() {
        // A back press is reported to the app's listener as a close before the base class handles
        // it.
        if (ad != null) {
            ad.notifyOnAdClosed();
        }

        return super.handleBackPressed();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // The result may be null; the methods below check the field before using it.
            ad = InterstitialHolder.getInstance().getInterstitial();
            if (ad != null) {
                // Rebases the view's MutableContextWrapper from the context the ad was created
                // with onto this activity.
                ad.onActivityAttached(activity);

                // The value is the one passed to setScreenOrientation or the one resolved during
                // loading. Only 2 (landscape) gives sensor landscape; 1, -1 or any other value
                // falls back to sensor portrait.
                if (ad.getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                } else {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                }
            }
        } catch (Throwable t) {
            // Errors while attaching go to handleException with this class's tag instead of
            // propagating.
            handleException(TAG, t);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Forwards to the Activity overload only when the host context really is an Activity.
        if (context instanceof Activity) {
            onAttach((Activity) context);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Without an ad the fragment closes at once, and onCreateView returns no view.
            if (ad == null) {
                finish();
                return;
            }

            AdData ad2 = ad.getAd();
            // When the ad has no data, visualizer stays null and onSaveInstanceState saves
            // nothing.
            if (ad2 != null) {
                visualizer = new AdVisualizer(ad2);
                if (savedInstanceState != null) {
                    // Reads back the bundle stored under the same key in onSaveInstanceState.
                    visualizer.restoreState(savedInstanceState.getBundle("AdVisualizationManager"));
                }
            }
        } catch (Throwable t) {
            handleException(TAG, t);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            if (ad != null) {
                visualizer.attach(getActivity());

                // This is the view built and loaded by InterstitialAd, not a new one.
                adView = ad.getInterstitialAdView();
                adView.setActivity(getActivity());
                // Replaces the listener that InterstitialAd set while loading, so view events from
                // now on drive this fragment instead of the ad's load state.
                adView.setAdListener(new InterstitialAdViewListener() {

                    @Override
                    public void onAdError(InterstitialAdView adView, AdError error) {
                        ad.notifyOnAdError(error);
                        finish();
                    }

                    @Override
                    public void onAdClosed(InterstitialAdView adView) {
                        ad.notifyOnAdClosed();
                        finish();
                    }

                    @Override
                    public void onAdLeftApplication(InterstitialAdView adView) {
                        // Leaving the application is only reported; the fragment stays open.
                        ad.notifyOnAdLeftApplication();
                    }
                });

                return adView;
            } else {
                return null;
            }
        } catch (Throwable t) {
            handleException(TAG, t);
            return null;
        }
    }

    @Override
    public void onDestroy() {
        visualizer = null;

        if (adView != null) {
            adView.destroy();
        }

        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (adView != null) {
            // Tells the view whether the pause is part of the fragment finishing.
            adView.pause(isFinishing());
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (visualizer != null) {
            Bundle bundle = new Bundle();
            visualizer.saveState(bundle);
            outState.putBundle("AdVisualizationManager", bundle);
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (ad != null) {
            // The opened event fires once the ad view is in place.
            ad.notifyOnAdOpened();
        }
    }
}
