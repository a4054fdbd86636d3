/*
 * Shows a notification ad's content full-screen inside a web view. newInstance stores the ad in
 * the argument bundle under the key "Ad", and both getAd and onCreateContentView read it back from
 * there, so the fragment must be built through newInstance, or given an equivalent bundle, before
 * it is displayed. Links tapped in the page are handed to any app that can resolve them. Page load
 * errors are logged and passed to onContentError. Attaching the fragment locks the host activity
 * to portrait.
 */
package in.ubee.api.ads.notification;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import in.ubee.api.models.AdData;
import in.ubee.api.models.NotificationAd;
import in.ubee.api.profile.IntentResolver;
import in.ubee.api.views.UbeeWebView;
import in.ubee.private_.AdFragment;
import in.ubee.private_.EmptyCheck;
import in.ubee.private_.IntentUtil;
import in.ubee.private_.LogTags;
import in.ubee.private_.Logger;

/**
 * Fragment to show notification details
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class NotificationAdFragment extends AdFragment {
    public static final String TAG = LogTags.tag(NotificationAdFragment.class);

    /**
     * Create a new instance of {@link NotificationAdFragment}
     *
     * @param ad
     *            {@link NotificationAd} to be presented
     * @return Initialized {@link NotificationAdFragment}
     */
    public static NotificationAdFragment newInstance(@NonNull NotificationAd ad) {
        final Bundle args = new Bundle();
        args.putSerializable("Ad", ad);
        final NotificationAdFragment frag = new NotificationAdFragment();
        frag.setArguments(args);
        return frag;
    }

    @Override
    public AdData getAd() {
        // Casts straight from the bundle. With no argument bundle this throws; with a bundle but
        // no "Ad" entry it returns null.
        return (AdData) getArguments().get("Ad");
    }

    @Override
    public View onCreateContentView() {
        final NotificationAd ad = (NotificationAd) getArguments().get("Ad");
        // Stays null when the bundle holds no ad, so the caller receives no content view in that
        // case.
        UbeeWebView webView = null;
        if (ad != null) {
            webView = new UbeeWebView(getActivity());
            webView.setLoadTimeout(0);
            webView.setVerticalScrollBarEnabled(true);
            webView.setHorizontalScrollBarEnabled(true);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onReceivedError(WebView view,
                                            int errorCode,
                                            String description,
                                            String failingUrl) {
                    Logger.error("Notification ad display content error: " + errorCode + ", "
                            + description);
                    onContentError();
                }

                @Override
                public boolean shouldOverrideUrlLoading(@NonNull WebView view, String url) {
                    boolean handled = false;
                    // Returning true tells the WebView another app was launched for the URL.
                    // Returning false lets the WebView load the URL itself.
                    if (IntentResolver.canResolve(view.getContext(), url)) {
                        handled = true;
                        view.getContext().startActivity(IntentUtil.createViewIntent(view.getContext(), url));
                    } else {
                        Logger.info("Notification content error: No activity found to handle the url "
                                + url);
                    }
                    return handled;
                }
            });
            // Inline HTML takes precedence over the display URL, as in NotificationAdLoader.
            if (EmptyCheck.isNotEmpty(ad.getDisplayContent())) {
                webView.loadData(ad.getDisplayContent(), "text/html", "UTF-8");
            } else {
                webView.loadUrl(ad.getDisplayUrl());
            }
        }
        return webView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The orientation request is made on the host activity, so it governs the whole screen and
        // not just this fragment.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }

}
