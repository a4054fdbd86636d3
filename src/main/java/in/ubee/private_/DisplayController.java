/*
 * Shows an AdModel as HTML in a fresh AdWebView. onLoad drops the previous web view, builds a new
 * one with a listener, adds it to the content view sized by the ad type, and starts loading. The
 * listener reports load or error to AdViewController once and turns user taps into click
 * activities. onPause, onResume and onDestroy pass the lifecycle on to the current web view.
 */
package in.ubee.private_;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.widget.FrameLayout;

import in.ubee.api.ads.AdError;
import in.ubee.api.ads.AdType;
import in.ubee.api.ads.core.AdContentView;
import in.ubee.api.ads.core.AdViewController;
import in.ubee.api.ads.core.AdWebViewListener;
import in.ubee.api.ads.core.ClickTarget;
import in.ubee.api.ads.views.AdWebView;
import in.ubee.api.models.AdModel;

/**
 * Shows a plain HTML display ad in its AdContentView: each ad gets its own AdWebView, at the
 * size of its type (the whole view for a full-screen type); the ad is loaded when its page has
 * finished, and a link the user taps opens as the ad's click.
 */
public class DisplayController extends AdViewController<AdModel> {

    /**
     * The only live web view; callbacks from any other view are ignored.
     */
    private AdWebView webView;

    public DisplayController(AdContentView view) {
        super(view);
    }

    @Override
    protected void onLoad(@NonNull AdContentView view, @NonNull final AdModel ad) {
        // Destroying first leaves at most one live web view per controller.
        destroyWebView();
        final AdWebView adWebView = new AdWebView(view.getContext());
        adWebView.setAdWebViewClient(new AdWebViewListener() {
            // A per-load flag, so the load is reported once and errors after a successful load are
            // ignored.
            private boolean loaded;

            @Override
            public void onWebViewLoaded(@NonNull AdWebView loadedView) {
                // Comparing with the field drops callbacks from a web view that a later load
                // replaced.
                if (!loaded && loadedView == webView) {
                    loaded = true;
                    notifyLoaded(ad);
                }
            }

            @Override
            public void onWebViewError(@NonNull AdWebView failedView, @NonNull AdError error,
                                       @Nullable String description, @Nullable String url) {
                if (!loaded && failedView == webView) {
                    notifyError(error);
                }
            }

            @Override
            public boolean shouldOverrideUrl(@NonNull AdWebView clickedView, String url, boolean byUser) {
                // The banner never navigates itself; only a tap opens the click.
                if (byUser) {
                    // The tapped URL is resolved against the ad into its click target.
                    startClickActivity(ad, ClickTarget.resolve(ad, url));
                }
                return true;
            }
        });
        // The field is set before loadAd so that callbacks raised during loading already match it.
        webView = adWebView;
        view.addView(adWebView, layoutParams(view, ad.getAdType()));
        adWebView.loadAd(ad);
    }

    private static FrameLayout.LayoutParams layoutParams(AdContentView view, AdType type) {
        if (type.isFullScreen()) {
            return new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
        }
        AdType size = type.getFunctionalAdType(view.getContext());
        // An ad that is not full-screen gets the pixel size of the type used on this device,
        // centered in the view.
        return new FrameLayout.LayoutParams(size.getWidthPx(view.getContext()),
                size.getHeightPx(view.getContext()), Gravity.CENTER);
    }

    @Override
    public void onPause(boolean multiWindow) {
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    public void onResume() {
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    public void onDestroy() {
        // Also clears the field, so later pause or resume calls do nothing.
        destroyWebView();
    }

    private void destroyWebView() {
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }
}
