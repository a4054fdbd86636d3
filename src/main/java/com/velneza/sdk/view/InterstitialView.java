/*
 * Shows an interstitial ad in a web view loaded with given HTML; Listener and its add and remove
 * methods pass straight through to the base view's listener list.
 */
package com.velneza.sdk.view;

import android.content.Context;
import android.util.AttributeSet;

import com.velneza.sdk.R;
import com.velneza.sdk.common.AdType;

public class InterstitialView extends VelneZaAutoLoadWebView {

	public interface Listener extends VelneZaAdViewListener {}
	
	public InterstitialView(Context context) {
		this(context, null, null);
	}
	
	public InterstitialView(Context context, String placementName) {
		this(context, null, placementName);
	}
	
	public InterstitialView(Context context, AttributeSet attrs, String placementName) {
		// Rewarded comes from the XML attributes only when a layout supplies them; otherwise it is
		// false.
		super(context, attrs, AdType.INTERSTITIAL, placementName, (attrs != null) ? retrieveRewarded(context, attrs) : false);
	}
	
	public void setContent(String html) {
		// Relative paths in the HTML resolve against the app's assets folder.
		getWebView().loadDataWithBaseURL("file:///android_asset/", html, "text/html", "UTF-8", null);
	}
	
	public void addInterstitialListener(Listener listener) {
		addAdViewListener(listener);
	}
	
	public void removeInterstitialListener(Listener listener) {
		removeAdViewListener(listener);
	}
}
