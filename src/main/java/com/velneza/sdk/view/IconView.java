/*
 * Wraps an IconImageView built for a placement and forwards show and listener registration to it.
 * The one-argument constructor passes a null placement. getCurrentVisible returns that same inner
 * view, typed as VelneZaWebView.
 */
package com.velneza.sdk.view;

import android.content.Context;

import com.velneza.sdk.Listeners.IconViewListener;

/**
 * The floating icon ad: an {@link IconImageView} that shows the cached icon ad.
 */
public class IconView {
    private final IconImageView mIconImageView;

    public IconView(Context context) {
        this(context, null);
    }

    public IconView(Context context, String placementName) {
        mIconImageView = new IconImageView(context, placementName);
    }

    public boolean show() {
        return mIconImageView.show();
    }

    public void addListener(VelneZaIconListener listener) {
        mIconImageView.addListener(listener);
    }

    public void addListener(IconViewListener listener) {
        // This replaces the listener rather than adding one, so only the last icon click listener
        // is kept.
        mIconImageView.mIconViewListener = listener;
    }

    public VelneZaWebView getCurrentVisible() {
        return mIconImageView;
    }
}
