/*
 * Shows an ad's web page inside the app. onCreateView builds a WebView with JavaScript on and
 * loads the URL from the arguments; its client keeps web links in the view, sends other links to
 * another app and copies page titles to the activity. The back key walks the page history before
 * the fragment handles it, and onDestroy releases the view.
 */
package in.ubee.private_;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows a web page of an ad inside the app. Links to web pages open here, other links in the
 * app that handles them; the back key goes back in the page history first.
 */
public class WebViewFragment extends BaseFragment {

    private static final String TAG = LogTags.forClass(WebViewFragment.class);

    /**
     * Null until onCreateView succeeds and again after onDestroy; handleBackPressed checks it for
     * that reason.
     */
    private WebView webView;

    public static WebViewFragment newInstance(String url) {
        Bundle args = new Bundle();
        args.putString("url", url);
        WebViewFragment fragment = new WebViewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            webView = new WebView(getActivity());
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    if (ClickAction.isWebPage(url)) {
                        // False lets the WebView load the page itself.
                        return false;
                    }
                    try {
                        view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        Logger.warning("No activity found to handle the url " + url);
                    }
                    // True even when no app could open the link, so the WebView never tries to
                    // load a link that is not a web page.
                    return true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    // Page callbacks may arrive after the fragment has left its activity, hence
                    // the null check.
                    if (getActivity() != null && view.getTitle() != null) {
                        getActivity().setTitle(view.getTitle());
                    }
                }
            });
            webView.loadUrl(getArguments().getString("url"));
            return webView;
        } catch (Throwable t) {
            handleException(TAG, t);
            // With a null view, the fragment shows nothing, and the failure goes to
            // handleException.
            return null;
        }
    }

    @Override
    public boolean handleBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            // True consumes the back key, so the fragment stays open while the page history has
            // entries.
            return true;
        }
        return super.handleBackPressed();
    }

    @Override
    public void onDestroy() {
        if (webView != null) {
            webView.destroy();
            // Cleared so handleBackPressed called after destroy does not use the destroyed view.
            webView = null;
        }
        super.onDestroy();
    }
}
