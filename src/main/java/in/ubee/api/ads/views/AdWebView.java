/*
 * Wraps a WebView that shows ad HTML and reports each load's outcome both to an AdWebViewListener
 * and to analytics. A load starts at loadAd, which checks the ad, then goes through loadContent
 * and loadHtml; loadHtml configures the view and posts the actual super.loadDataWithBaseURL call
 * to the UI thread. The private WebViewClient installed in the constructor turns page-finished,
 * error and navigation callbacks into listener calls and analytics events. These share the stored
 * ad, the load timer and the analytics flag. Every public load method and setWebViewClient throw,
 * so content only enters through loadAd or the protected loaders.
 */
package in.ubee.api.ads.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import in.ubee.api.ads.AdError;
import in.ubee.api.ads.AdType;
import in.ubee.api.ads.core.AdWebViewListener;
import in.ubee.api.models.AdModel;
import in.ubee.api.models.BaseAd;
import in.ubee.api.views.UbeeWebView;
import in.ubee.private_.AnalyticsTracker;
import in.ubee.private_.ElapsedTimer;
import in.ubee.private_.EmptyCheck;
import in.ubee.private_.ErrorReporter;
import in.ubee.private_.HtmlUtil;
import in.ubee.private_.LogTags;
import in.ubee.private_.NetworkException;
import in.ubee.private_.ThreadUtils;
import in.ubee.private_.ViewCleaner;
import in.ubee.resources.exception.UbeeException;

import java.util.Map;

/**
 * Implementation of a WebView optimized for loading content inside an Ad.
 */
public class AdWebView extends UbeeWebView {

	public static final String TAG = LogTags.forClass(AdWebView.class);
	/**
	 * SystemClock.elapsedRealtime of the last ACTION_UP; 0 means no touch yet, which
	 * wasRecentlyTouched treats as not recent.
	 */
	private long lastTouchTime;
	protected AdWebViewListener listener;
    /**
     * Replaced both when loadHtml's runnable runs and in onPageStarted, so reported durations
     * count from the later of the two; while null, getLoadingDuration reports 0.
     */
    private ElapsedTimer loadTimer;
	private BaseAd ad;
	private boolean analyticsEnabled;
	/**
	 * Set by onPause and read in onResume together with hasVideo to decide whether to restart
	 * playback.
	 */
	private boolean paused;
	private boolean hasVideo;


	/**
	 * Full-screen is tested before notification, so a type that is both gets 15; a null ad or null
	 * type falls back to the same 10 as any other type.
	 */
	private static int getTimeoutForAd(BaseAd ad) {
		if (null == ad || null == ad.getType()) {
			return 10;
		}

		AdType type = ad.getType();

		if (type.isFullScreen()) {
			return 15;
		}

		if (type.isNotification()) {
			return 25;
		}

		return 10;
	}


	/**
	 * For example ERROR_FAILED_SSL_HANDSHAKE becomes NETWORK_NOT_AVAILABLE, while any unlisted
	 * code such as ERROR_HOST_LOOKUP falls to INTERNAL_ERROR.
	 */
	public static AdError mapErrorCode(int errorCode) {
		AdError adError;

		switch (errorCode) {
			case WebViewClient.ERROR_TIMEOUT:
				adError =	AdError.TIMEOUT;
				break;

			case WebViewClient.ERROR_CONNECT:
			case WebViewClient.ERROR_FAILED_SSL_HANDSHAKE:
				adError =	AdError.NETWORK_NOT_AVAILABLE;
				break;

			case WebViewClient.ERROR_AUTHENTICATION:
				adError =	AdError.UNAUTHORIZED;
				break;

			default:
				adError =	AdError.INTERNAL_ERROR;
		}
		return adError;
	}


	public AdWebView(Context context) {
		super(context);

		this.setBackgroundColor(Color.TRANSPARENT);
		this.getSettings().setAppCachePath(context.getCacheDir().getAbsolutePath());
		this.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		this.getSettings().setAppCacheEnabled(true);
		this.getSettings().setAllowFileAccess(false);
		this.getSettings().setUseWideViewPort(true);
		this.getSettings().setSupportZoom(false);

		this.setHorizontalScrollBarEnabled(false);
		this.setHorizontalScrollbarOverlay(false);
		this.setVerticalScrollBarEnabled(false);
		this.setVerticalScrollbarOverlay(false);

		// Analytics is on until setRegisterAnalyticsEnabled(false) is called.
		this.analyticsEnabled = true;

		// Goes through super because this class's own setWebViewClient throws; this client is the
		// only path from page events to the listener and analytics.
		super.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// start measuring the ad loading time.
				loadTimer = new ElapsedTimer();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// The listener hears about the load before analytics records its duration.
				if (listener != null) {
					listener.onWebViewLoaded(AdWebView.this);
				}
		        reportLoadTime();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				handleLoadError(mapErrorCode(errorCode), description, failingUrl);
			}



			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (listener != null) {
					// The listener decides on navigation and is told whether an ACTION_UP happened
					// within the last second; without a listener the default WebViewClient
					// behaviour applies.
					return listener.shouldOverrideUrl(AdWebView.this, url, wasRecentlyTouched());
				}
				return super.shouldOverrideUrlLoading(view, url);
			}
		});

	}



	private void reportLoadTime() {
	     if (null != this.ad && this.analyticsEnabled) { // we don't track invalid ads.
	           AnalyticsTracker.getInstance(getContext()).trackAdLoaded(this.ad.getId(), getLoadingDuration());
        }
	 }

	 /**
	  * Registers the given error in the Ads result.
	  */
	 private void reportError(AdError error, String message) {
	     // Without a stored ad there is no id to report, so nothing is tracked.
	     if (null != this.ad && this.analyticsEnabled) {
	         AnalyticsTracker.getInstance(getContext()).trackAdError(this.ad.getId(), error, message, getLoadingDuration());
	     }
	 }

	/**
	 * Reports an error to the client and registers it in the analytics.
	 */
	 private void handleLoadError(final AdError error, final String message, @Nullable final String failingUrl) {
	     // Analytics is recorded on the calling thread, but the listener callback is always posted
	     // to the UI thread.
	     reportError(error, message);
	    if (listener != null) {
	        ThreadUtils.runOnUiThread(new Runnable() {
	            @Override
	            public void run() {
	                listener.onWebViewError(AdWebView.this, error, message, failingUrl);
	            }
	        });
	    }
	}

	 private void rejectUnsupportedMethod(String sourceMethod, String alternativeMethod) {
		 final String message = sourceMethod + "() method is not available in AdWebView. Use " + alternativeMethod + "() instead.";
		 // IllegalAccessError is an Error, so callers catching only Exception will not intercept
		 // it.
		 throw new IllegalAccessError(message);
	}

	 /**
	  * Handles an exception in the client and registers it in the analytics.
	  */
	 private void handleException(Throwable e, String failingUrl) {
	       // Expected failures are classified as network or internal, while unhandled ones are
	       // also sent to ErrorReporter and always surface as INTERNAL_ERROR.
	       if (!UbeeException.isUnhandledError(e)) {
	           AdError error = (e instanceof NetworkException) ? AdError.NETWORK_NOT_AVAILABLE : AdError.INTERNAL_ERROR;
	           handleLoadError(error, UbeeException.getFormattedMessage(e), failingUrl);
	       } else {
	           ErrorReporter.report("AdWebView", e);
	           handleLoadError(AdError.INTERNAL_ERROR, UbeeException.getFormattedMessage(e), failingUrl);
	       }
	}

	 private boolean wasRecentlyTouched() {
	     final long recentThreshold = 1000;  // 1 second is a recent time
	     // Example: a touch at 5000 ms with the clock now at 5800 gives 800 < 1000, so it counts
	     // as recent; at 6000 the difference of 1000 is no longer recent.
	     return lastTouchTime != 0 && ((SystemClock.elapsedRealtime() - lastTouchTime) < recentThreshold);
	 	}

	 private boolean validateAd(BaseAd ad) {
		 boolean valid = true;
		 // The thread check comes first, so a null ad passed from a background thread is reported
		 // as a thread error.
		 if (!EmptyCheck.isMainThread()) {
			 valid = false;
			 handleLoadError(AdError.INTERNAL_ERROR, "LoadAd must be called on the MainThread", null);
		 } else if (null == ad) {
			 valid = false;
			 handleLoadError(AdError.INTERNAL_ERROR, "Missing Ad on AdWebView", null);
		 } else if (null == ad.getType()) {
			 valid = false;
			 handleLoadError(AdError.INTERNAL_ERROR, "Missing AdType on AdWebView", null);
		 }

		 return valid;
	 }


	private long getLoadingDuration() {
		return loadTimer != null ? loadTimer.getElapsedTime() : 0;
	}

	 @SuppressLint("SetJavaScriptEnabled")
	 protected void loadHtml(@Nullable final String baseUrl, @NonNull final String content, boolean isJavaScriptEnabled) {
		 this.getSettings().setJavaScriptEnabled(isJavaScriptEnabled);

		 // Uses the ad stored by loadAd; loads through loadContent without one get the fallback
		 // timeout of 10.
		 setLoadTimeout(getTimeoutForAd(getAd()));

		 this.hasVideo = HtmlUtil.containsVideo(content);

		 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			 // A hardware layer is used only when the markup contains video; otherwise software
			 // rendering is forced.
			 setLayerType(this.hasVideo ? View.LAYER_TYPE_HARDWARE : View.LAYER_TYPE_SOFTWARE, null);
		 }


		 // The load itself is deferred to the UI thread. Failures in HtmlUtil.prepare or in
		 // loading are routed to handleException, with the raw content passed as the failing URL.
		 ThreadUtils.postOnUiThread(new Runnable() {
			 @Override
			 public void run() {
				 try {
					 final String formattedContent = HtmlUtil.prepare(content);
					 loadTimer = new ElapsedTimer();
					 // Calls super directly because the override below throws.
					 AdWebView.super.loadDataWithBaseURL(baseUrl, formattedContent,
							 "text/html", "UTF-8", null);
				 } catch (Throwable e) {
					 handleException(e, content);
				 }
			 }
		 });

	 }


	/**
	 * Loads the given HTML markup into the WebView.
	 * <p/>
	 * Setting {@code isJavaScriptEnabled} to false will disable JavaScript in the WebView and enable it back when it is
	 * true.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	protected void loadContent(@NonNull String content, boolean isJavaScriptEnabled) {
		loadHtml(null, content, isJavaScriptEnabled);
	}

	// Exposed methods


	@UiThread
	public boolean loadAd(AdModel ad) {
		// Stored before validation, so the error reports from validateAd can still use it when it
		// is non-null.
		this.ad = ad;

		boolean valid = validateAd(ad);
		if (valid) {
			// validateAd returning true guarantees ad and its type are non-null here.
			loadContent(ad.getContent(), ad.isJavaScriptEnabled());
		}
		return valid;
	}

	@Override
	public void destroy() {
		ViewCleaner.clean(this);
		removeAllViews();
		super.destroy();
	}

	public BaseAd getAd() {
		return ad;
	}


	/**
	 * All four load overrides are final and throw, which forces content through loadAd or the
	 * protected loaders.
	 */
	@Override
	public final void loadData(String data, String mimeType, String encoding) {
		rejectUnsupportedMethod("loadData", "loadHtmlContent");
	}

	@Override
	public final void loadDataWithBaseURL(String baseUrl, String data,
			String mimeType, String encoding, String historyUrl) {
		rejectUnsupportedMethod("loadDataWithBaseURL", "loadHtmlContent");
	}

	@Override
	public final void loadUrl(String value) {
		rejectUnsupportedMethod("loadUrl", "loadHtmlContent");
	}

	@Override
	public final void loadUrl(String url, Map<String, String> header) {
		rejectUnsupportedMethod("loadUrl", "loadHtmlContent");
	}

	@Override
	public void onPause() {
		this.paused = true;
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Only the first video element is restarted, and only if the view was paused and the last
		// loaded markup contained video.
		if (this.paused && this.hasVideo) {
			this.loadJavaScript("document.getElementsByTagName('video')[0].play();");
		}
	}

	@Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_UP counts as a touch, so a press that is still held does not mark navigation
        // as user-driven.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            lastTouchTime = SystemClock.elapsedRealtime();
        }
        return super.onTouchEvent(event);
    }

	public void setAdWebViewClient(AdWebViewListener listener) {
		this.listener = listener;
	}

	/**
	 * If enabled, the WebView will register basic metrics in the backend. It is
	 * enabled by default.
	 */
	public void setRegisterAnalyticsEnabled(boolean enabled) {
		this.analyticsEnabled = enabled;
	}

	/**
	 * Does not exposes a WebViewClient in AdWebView. To hook in this AdWebView's
	 * WebViewClient, use {@link AdWebView#setAdWebViewClient(AdWebViewListener)}
	 */
	@Override
	public void setWebViewClient(WebViewClient client) {
		// Always throws, so the client installed in the constructor cannot be replaced.
		rejectUnsupportedMethod("setWebViewClient", "setAdWebViewClient");
	}
}
