/*
 * Robolectric shadow for WebView, enabled with @Config(shadows = ...), that records every view a
 * page was loaded into through loadDataWithBaseURL.
 */
package com.velneza.sdk;

import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

/**
 * Robolectric's WebView, which also keeps each WebView that was given a page, so that a test can
 * reach the views the SDK builds for itself (such as a pre-rendered video) and finish their load.
 */
@Implements(WebView.class)
public class ShadowLoadingWebView extends ShadowWebView {
    /**
     * Static and never cleared here, so it grows across tests; callers compare sizes or take the
     * last entry.
     */
    public static final List<WebView> LOADED = new ArrayList<WebView>();

    @RealObject
    private WebView webView;

    @Implementation
    @Override
    protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        // Delegates first so the view behaves as it does under plain Robolectric.
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        LOADED.add(webView);
    }
}
