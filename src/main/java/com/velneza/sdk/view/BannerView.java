/*
 * Banner ad view built on the auto-loading web view: it sizes itself by device class, locks the
 * web view against scrolling, and shows a cached ad on request. Each instance registers itself as
 * one of its own ad listeners, so load and failure events come back to onAdLoaded and onAdFailed,
 * which make the web view background transparent. show() checks the SDK state and the ad cache
 * before calling displayAd, and returns false instead of showing when either check fails.
 */
package com.velneza.sdk.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.velneza.sdk.R;
import com.velneza.sdk.common.AdType;
import com.velneza.sdk.common.AgLog;
import com.velneza.sdk.common.DeviceInfo;
import com.velneza.sdk.common.ErrorCode;

@SuppressLint("ViewConstructor")
public class BannerView extends VelneZaAutoLoadWebView implements VelneZaAdViewListener
{
    public BannerView(Context context)
    {
        this(context, null, AdType.BANNER, null);
    }

    public BannerView(Context context, AttributeSet attributeSet)
    {
        // The XML constructor reads the placement name from the layout attributes, while the
        // code-only constructor passes null.
        this(context, attributeSet, AdType.BANNER, retrievePlacementName(context, attributeSet));
    }

    BannerView(Context context, AttributeSet attributeSet, AdType adType, String placementName)
    {
        super(context, attributeSet, adType, placementName, false);
        // Registering this view as a listener is what routes load and failure events to the
        // overrides below, and subclasses inherit this registration.
        addListener(this);
    }

    public BannerView(Context context, String propertyId)
    {
        this(context, null, AdType.BANNER, propertyId);
    }

    public static ViewGroup.LayoutParams createLayoutParams(Context context){
        Integer heightInDp = VelneZa.isTablet(context) ? TABLET_HEIGHT : PHONE_HEIGHT;
        // applyDimension multiplies the dp value by the screen density and the cast truncates, so
        // 50 dp at density 1.5 gives 75 px and at density 1.33 gives 66 px.
        int heightInPixels = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, heightInDp.intValue(), context.getResources().getDisplayMetrics());
        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightInPixels);
    }

    public void addListener(VelneZaAdViewListener velneZaAdViewListener){
        addAdViewListener(velneZaAdViewListener);
    }

    @Override
    public void onAdFailed(VelneZaWebView webView, ErrorCode code)
    {
        WebView web = getWebView();
        // The background changes only while the web view is attached and a context exists; a
        // failure in the colour lookup is logged, not thrown.
        if (web != null && web.getParent() != null && getContext() != null)
        {
            try
            {
                web.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.Transparent));
            }
            catch (Exception e)
            {
                AgLog.e(e.toString());
            }
        }
    }

    @Override
    public void onAdLoaded(VelneZaWebView webView)
    {
        WebView web = getWebView();
        if (web != null && web.getParent() != null && getContext() != null)
        {
            try
            {
                web.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.Transparent));
            }
            catch (Exception e)
            {
                AgLog.e(e.toString());
            }
        }
    }

    @Override
    public void onAdClose(VelneZaWebView webView)
    {
    }

    @Override
    public void onAdClicked(VelneZaWebView webView)
    {
    }

    public void removeListener(VelneZaAdViewListener velneZaAdViewListener){
        removeAdViewListener(velneZaAdViewListener);
    }

    @Override
    protected void setupWebView(Context context, AttributeSet attributeSet)
    {
        super.setupWebView(context, attributeSet);

        getWebView().setVerticalScrollBarEnabled(false);
        getWebView().setHorizontalScrollBarEnabled(false);
        getWebView().setScrollContainer(false);

        getWebView().setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Consuming only ACTION_MOVE stops the ad from scrolling or being dragged, while
                // down and up events still reach the web view, so taps keep working.
                return (event.getAction() == MotionEvent.ACTION_MOVE);
            }
        });
    }

    public Boolean show()
    {
        return show(null, null);
    }

    protected Boolean show(DeviceInfo deviceInfo, String adUnitId)
    {
        // A null ad unit id falls back to this view's own id before the cache lookup.
        if(adUnitId == null) adUnitId = getmAdUnitId();
        if(!VelneZa.checkWithCalled()){
            return false;
        }
        if(!isCachedAdsContainsKey(deviceInfo, adUnitId)){
            AgLog.w(this.getmAdType().name() + " triggered before being ready");
            return false;
        }

        AgLog.i("Triggering " + this.getmAdType().name() +" presentation");
        // The display retry counter is reset to zero before displayAd runs.
        retryToDisplayCounter = 0;
        displayAd();
        return true;
    }
}
