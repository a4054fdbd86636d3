/*
 * Extends WebView so that horizontal drags reach the ad's web content instead of being taken by
 * its parent. Each touch dispatch records the down position, and a move of more than 20 pixels
 * sideways asks the enclosing view to stop intercepting touches. Once attached to a window, it
 * also installs a touch listener that passes each event straight to WebView's own touch handling
 * and reports it as consumed.
 */
package com.velneza.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.webkit.WebView;

import com.velneza.sdk.common.AgLog;

/**
 * VelneZa Web View that intercepts the touch events
 */
class AgWebView extends WebView {

	/**
	 * Horizontal pixel threshold: a down at x=100 followed by a move to x=125 (25 px) triggers the
	 * request, and a move to x=120 does not.
	 */
	static final int MIN_DISTANCE = 20;
    private float downX, currentX;

	public AgWebView(final Context context) {
		super(context);
	}

    public AgWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AgWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

	@Override
	public boolean dispatchTouchEvent(final MotionEvent ev) {
        AgLog.d("Intercept touch event on web view: " + ev.getAction());
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            currentX = ev.getX();
            if (Math.abs(currentX - downX) > MIN_DISTANCE) {
                // Let the parent know that the swipe is more horizontal for it's children.
                ViewParent parent = getParent();
                if (parent != null && parent instanceof MpuView || parent instanceof BannerView) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
            }
        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            // This has been taken care of above with an intercept on the view itself
        }
		return super.dispatchTouchEvent(ev);
	}

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.setOnTouchListener(new OnTouchListener(){
            @Override
            public boolean onTouch (View v, final MotionEvent ev)
            {
                // Calls WebView's touch handler directly and returns true, so the listener
                // consumes every touch event.
                AgWebView.super.onTouchEvent(ev);
                return true;
            }
        });
    }
}
