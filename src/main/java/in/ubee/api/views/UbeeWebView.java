/*
 * Wraps WebView so every load can time out. Each load method starts a timer on a main-thread
 * handler. The client registered with the superclass cancels the timer when a page finishes or
 * fails, and forwards every event to the app's client. When the timer fires, it stops the load and
 * reports the error to that client. setWebViewClient only swaps the delegate, so these hooks stay
 * installed.
 */
package in.ubee.api.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Map;

/**
 * The SDK's web view, with a load timeout in seconds (0 for none): a load that has neither
 * finished nor failed when the timeout ends is stopped and reported to the client as
 * ERROR_TIMEOUT.
 */
public class UbeeWebView extends WebView {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private int loadTimeout;
    /**
     * A do-nothing default, so forwarding works before the app sets a client.
     */
    private WebViewClient client = new WebViewClient();
    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            stopLoading();
            // Goes straight to the delegate client with the view's current URL.
            client.onReceivedError(UbeeWebView.this, WebViewClient.ERROR_TIMEOUT, "Load timeout", getUrl());
        }
    };

    public UbeeWebView(Context context) {
        super(context);
        super.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                client.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // A finished page cancels the pending timeout; an error below does the same.
                handler.removeCallbacks(timeout);
                client.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                handler.removeCallbacks(timeout);
                client.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return client.shouldOverrideUrlLoading(view, url);
            }
        });
    }

    public void setLoadTimeout(int seconds) {
        this.loadTimeout = seconds;
    }

    public void loadJavaScript(String script) {
        // Runs the script in the current page with no result callback and without starting the
        // timeout.
        evaluateJavascript(script, null);
    }

    @Override
    public void setWebViewClient(WebViewClient client) {
        this.client = client;
    }

    @Override
    public void loadUrl(String url) {
        startTimeout();
        super.loadUrl(url);
    }

    @Override
    public void loadUrl(String url, Map<String, String> headers) {
        startTimeout();
        super.loadUrl(url, headers);
    }

    @Override
    public void loadData(String data, String mimeType, String encoding) {
        startTimeout();
        super.loadData(data, mimeType, encoding);
    }

    @Override
    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        startTimeout();
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }

    @Override
    public void destroy() {
        // The timer is cancelled first so it cannot fire on a destroyed view.
        handler.removeCallbacks(timeout);
        super.destroy();
    }

    private void startTimeout() {
        // Any earlier timer is cancelled, so a new load restarts the clock, and a timeout of 0 or
        // less posts nothing. With setLoadTimeout(5) the runnable runs 5000 ms later; the long
        // factor keeps the product from overflowing int.
        handler.removeCallbacks(timeout);
        if (loadTimeout > 0) {
            handler.postDelayed(timeout, loadTimeout * 1000L);
        }
    }
}
