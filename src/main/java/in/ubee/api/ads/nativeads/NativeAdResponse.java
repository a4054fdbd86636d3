/*
 * Wraps a received NativeAd for the app. The getters pass the ad's fields through unchanged,
 * performClick starts AdActivity to handle the click, and registerImpression hands impression
 * tracking to an AdVisualizer built from the same ad.
 */
package in.ubee.api.ads.nativeads;

import android.content.Context;

import in.ubee.api.ads.AdActivity;
import in.ubee.api.ads.core.ClickTarget;
import in.ubee.api.Ubee;
import in.ubee.api.models.NativeAd;
import in.ubee.private_.ErrorReporter;
import in.ubee.private_.LogTags;
import in.ubee.private_.AdVisualizer;

public final class NativeAdResponse
{
    // Log tag
    private static final String TAG = LogTags.forClass(NativeAdResponse.class);
    // Native Ad object and Visualization Manager
    private final AdVisualizer mVisualizationManager;
    private final NativeAd mNativeAd;

    NativeAdResponse(NativeAd nativeAd)
    {
        mVisualizationManager = new AdVisualizer(nativeAd);
        mNativeAd = nativeAd;
    }

    public String getCallToAction()
    {
        return mNativeAd.getCallToAction();
    }

    public String getDescription()
    {
        return mNativeAd.getDescription();
    }

    public String getHighlightText()
    {
        return mNativeAd.getHighlightText();
    }

    public String getIconUrl()
    {
        return mNativeAd.getIconUrl();
    }

    public String getMainImageUrl()
    {
        return mNativeAd.getMainImageUrl();
    }

    public Double getRating()
    {
        return mNativeAd.getRating();
    }

    public String getTitle()
    {
        return mNativeAd.getTitle();
    }

    public void performClick(Context context)
    {
        try
        {
            // Any Throwable from building the click target or starting the activity is reported
            // through ErrorReporter under the ADS feature and not rethrown, so the caller sees no
            // failure.
            final ClickTarget clickTarget = ClickTarget.fromAd(mNativeAd, "");
            AdActivity.startActivityToManageAdClick(context, mNativeAd, clickTarget);
        }
        catch (Throwable e)
        {
            // Something unexpected happened
            ErrorReporter.report(TAG, e, Ubee.Feature.ADS);
        }
    }

    public void registerImpression(Context context)
    {
        // Every call goes to the single AdVisualizer created in the constructor for this ad.
        mVisualizationManager.register(context);
    }
}
