/*
 * Icon-sized ad view that reuses all banner behavior with the ICON ad type and a transparent
 * background. Its listener forwards ad clicks to mIconViewListener when one is set. Orientation
 * changes are passed on as portrait or landscape, together with the rotation side.
 */
package com.velneza.sdk.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.AttributeSet;

import com.velneza.sdk.common.AdType;
import com.velneza.sdk.common.AgLog;
import com.velneza.sdk.common.DeviceOrientation;
import com.velneza.sdk.common.ErrorCode;

@SuppressLint("ViewConstructor")
public class IconImageView extends BannerView
{
    /**
     * This field hides the superclass field of the same name; both listener objects stay
     * registered, so each event reaches both.
     */
    VelneZaAdViewListener mListener = new VelneZaAdViewListener()
    {

        @Override
        public void onAdFailed(VelneZaWebView webView, ErrorCode code)
        {
        }

        @Override
        public void onAdLoaded(VelneZaWebView webView)
        {
        }

        @Override
        public void onAdClose(VelneZaWebView webView)
        {
            AgLog.d("IconImageView.mListener.onAdClose");
        }

        @Override
        public void onAdClicked(VelneZaWebView webView)
        {
            // Clicks are dropped when no icon listener has been set.
            if (mIconViewListener != null)
                mIconViewListener.onIconViewClick();
        }
    };

    public IconImageView(Context context)
    {
        this(context, null, AdType.ICON, null);
    }

    public IconImageView(Context context, AttributeSet attributeSet)
    {
        this(context, attributeSet, AdType.ICON, retrievePlacementName(context, attributeSet));
    }
    
    /**
     * Adds the click-forwarding listener on top of the one BannerView registers.
     */
    private IconImageView(Context context, AttributeSet attributeSet, AdType adType, String placementName)
    {
        super(context, attributeSet, adType, placementName);
        addAdViewListener(mListener);
        // Clears the container background so the host layout shows wherever the icon content does
        // not cover it.
        setBackgroundColor(Color.TRANSPARENT);
    }

    public IconImageView(Context context, String propertyId)    {
        this(context, null, AdType.ICON, propertyId);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // Other orientation values send no notification.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            notifyDeviceOrientationChange("landscape", DeviceOrientation.getScreenRotationSide(mContext));
        }
        else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            notifyDeviceOrientationChange("portrait", DeviceOrientation.getScreenRotationSide(mContext));
        }
    }
}
