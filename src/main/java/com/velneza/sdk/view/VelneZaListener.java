/*
 * Holds the base callbacks that VelneZaRewardedListener inherits.
 */
package com.velneza.sdk.view;

/**
 * Events of a cached ad (video).
 */
public interface VelneZaListener {
    void onAdLoadingSucceeded();

    void onAdLoadingFailed();

    void onAdClosed();

    void onAdClicked();
}
