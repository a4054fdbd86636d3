/*
 * For offerwall rewards, VelneZa passes the token count here, or 0 when the server gave none.
 */
package com.velneza.sdk.view;

/**
 * Events of a rewarded ad, with the reward earned.
 */
public interface VelneZaRewardedListener extends VelneZaListener {
    void onRewardedSucceeded(int amount, String unitName);
}
