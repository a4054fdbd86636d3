/*
 * Process-wide holder for the current interstitial ad and its callbacks; getInstance creates it
 * lazily under synchronization. Both setters accept null to clear their slot. The static submit
 * and dismiss only start or cancel an AdRequestTask and never touch the held interstitial or
 * callbacks.
 */
package in.ubee.api.ads.core;

import android.support.annotation.Nullable;

import in.ubee.api.ads.interstitial.InterstitialAd;
import in.ubee.private_.InterstitialCallbacks;

public final class InterstitialHolder {
    private static InterstitialHolder instance;

    private InterstitialAd interstitial;
    private InterstitialCallbacks callbacks;

    private InterstitialHolder() {
    }

    public static synchronized InterstitialHolder getInstance() {
        if (instance == null) {
            instance = new InterstitialHolder();
        }
        return instance;
    }

    public static void dismiss(AdRequestTask task) {
        task.cancel();
    }

    /**
     * Starts the request task.
     */
    public static void submit(AdRequestTask task) {
        task.start();
    }

    public void setInterstitial(@Nullable InterstitialAd interstitial) {
        this.interstitial = interstitial;
    }

    public void setCallbacks(@Nullable InterstitialCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Nullable
    public InterstitialAd getInterstitial() {
        return interstitial;
    }

    public InterstitialCallbacks getCallbacks() {
        return callbacks;
    }
}
