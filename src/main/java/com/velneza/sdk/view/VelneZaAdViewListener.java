/*
 * Receives VelneZaWebView's page-load, final-failure, close and click events, each with the view
 * that raised it.
 */
package com.velneza.sdk.view;

import com.velneza.sdk.common.ErrorCode;

/**
 * Events of an ad view.
 */
public interface VelneZaAdViewListener {
    void onAdLoaded(VelneZaWebView webView);

    void onAdFailed(VelneZaWebView webView, ErrorCode errorCode);

    void onAdClose(VelneZaWebView webView);

    void onAdClicked(VelneZaWebView webView);
}
