/*
 * Web view base for ads served from the shared cache. It registers its own listener at
 * construction, and when an ad finishes loading that listener tells the MRAID bridge the page is
 * ready, passing the current screen orientation and rotation side with skipping off. Cache checks
 * go to the AdManager singleton, keyed by this view's ad type and placement. The web view is set
 * up with scrolling disabled.
 */
package com.velneza.sdk.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.velneza.sdk.common.AdType;
import com.velneza.sdk.common.AgLog;
import com.velneza.sdk.common.DeviceInfo;
import com.velneza.sdk.common.DeviceOrientation;
import com.velneza.sdk.common.ErrorCode;
import com.velneza.sdk.utils.AdManager;

@SuppressLint("ViewConstructor")
public class VelneZaAutoLoadWebView extends VelneZaWebView
{
    VelneZaAdViewListener mListener = new VelneZaAdViewListener()
    {
        @Override
        public void onAdFailed(VelneZaWebView webView, ErrorCode code)
        {
            AgLog.d("VelneZaAutoLoadWebView.onAdFailed ");
        }

        @Override
        public void onAdLoaded(VelneZaWebView webView)
        {
            AgLog.d("VelneZaAutoLoadWebView.onAdLoaded ");
            // The page-ready notice is sent only on load; a failure just logs.
            mMraid.notifyPageReady("", DeviceOrientation.getScreenOrientation(mContext),
                    DeviceOrientation.getScreenRotationSide(mContext), false);
        }

        @Override
        public void onAdClose(VelneZaWebView webView)
        {
        }

        @Override
        public void onAdClicked(VelneZaWebView webView)
        {
        }
    };

    public VelneZaAutoLoadWebView(Context context, AttributeSet attrs, AdType adType, String placementName,
            Boolean rewarded)
    {
        super(context, attrs, adType, placementName, rewarded);
        super.addAdViewListener(mListener);
    }

    protected Boolean isCachedAdsContainsKey(DeviceInfo deviceInfo, String adUnitId)
    {
        // The lookup combines this view's ad type and placement name with the caller's device info
        // and ad unit id.
        return AdManager.getInstance().isCachedAdsContainsKey(this.getmAdType(), this.getPlacementName(), deviceInfo, adUnitId, false);
    }

    @Override
    protected void setupWebView(Context ctx, AttributeSet attrs)
    {
        super.setupWebView(ctx, attrs);

        getWebView().setVerticalScrollBarEnabled(false);
        getWebView().setHorizontalScrollBarEnabled(false);
        getWebView().setScrollContainer(false);

        getWebView().setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Returning true for ACTION_MOVE consumes drags so the page cannot scroll, and
                // other actions are not consumed.
                return (event.getAction() == MotionEvent.ACTION_MOVE);
            }
        });
    }

}
