/*
 * Provides the single static entry point for requesting a native ad. requestAd first checks that
 * the SDK is alive and the ADS feature is active, and reports a failure to the listener otherwise.
 * It then submits a NativeAdLoader through InterstitialHolder, and the loader passes errors and
 * received ads on to the caller's RequestListener. Every listener call goes through
 * UiThread.runOnUiThread, the early failures included.
 */
package in.ubee.api.ads.nativeads;

import android.content.Context;

import in.ubee.api.ads.AdError;
import in.ubee.api.ads.AdRequest;
import in.ubee.api.ads.AdType;
import in.ubee.api.ads.core.InterstitialHolder;
import in.ubee.api.Ubee;
import in.ubee.api.models.NativeAd;
import in.ubee.private_.AdRequestParams;
import in.ubee.private_.Logger;
import in.ubee.private_.EmptyCheck;
import in.ubee.private_.UiThread;

public final class NativeAdManager
{
    /**
     * Private, so the class is used only through its static methods.
     */
    private NativeAdManager()
    {
    }

    /**
     * Returns true only when both checks pass; on the first failing check it logs, sends one error
     * to the listener, INVALID_SDK_VERSION when not alive or INTERNAL_ERROR when ADS is inactive,
     * and returns false.
     */
    private static boolean checkForErrorsBeforeRequesting(final RequestListener listener)
    {
        boolean noErrors;
        if (!EmptyCheck.isAlive())
        {
            Logger.error("AdView.loadAd() failed. AdView already destroyed");
            notifyAdError(listener, AdError.INVALID_SDK_VERSION);
            noErrors = false;
        }
        else if (!Ubee.Feature.ADS.isActive())
        {
            Logger.error("NativeAdManager.requestAd() failed. The SDK is in a invalid state. Check the log for the error that caused it");
            notifyAdError(listener, AdError.INTERNAL_ERROR);
            noErrors = false;
        }
        else
        {
            noErrors = true;
        }
        return noErrors;
    }

    private static void notifyAdError(final RequestListener listener, final AdError error)
    {
        // The listener is always called through UiThread.runOnUiThread, never directly on the
        // calling thread.
        UiThread.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                listener.onAdError(error);
            }
        });
    }

    public static void requestAd(Context context, AdRequest adRequest, final RequestListener listener)
    {
        if (checkForErrorsBeforeRequesting(listener))
        {
            Logger.debug("Requesting NativeAd" + (adRequest != null ? ". " + adRequest : ""));
            AdRequestParams adRequestParams = new AdRequestParams(AdType.NATIVE_LARGE, adRequest, 7);

            // Results are handled only through the anonymous loader's callbacks, which log and
            // then forward to the caller's listener.
            InterstitialHolder.submit(new NativeAdLoader(context, adRequestParams)
            {
                @Override
                public void onAdError(AdError error)
                {
                    Logger.error("NativeAd request has failed with error: " + error);
                    notifyAdError(listener, error);
                }

                @Override
                protected void onNativeAd(NativeAd nativeAd)
                {
                    Logger.debug("NativeAd received");
                    // The response is built before posting, so only the listener call itself runs
                    // through runOnUiThread.
                    final NativeAdResponse response = new NativeAdResponse(nativeAd);
                    UiThread.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            listener.onAdReceived(response);
                        }
                    });
                }
            });
        }
    }

    public interface RequestListener
    {
        void onAdError(AdError error);

        void onAdReceived(NativeAdResponse nativeAdResponse);
    }
}
