package in.ubee.api.views;

import android.content.Context;
import android.webkit.WebView;

/**
 * The SDK's web view, with a load timeout in seconds (0 for none).
 */
public class UbeeWebView extends WebView {

    private int loadTimeout;

    public UbeeWebView(Context context) {
        super(context);
    }

    public void setLoadTimeout(int seconds) {
        this.loadTimeout = seconds;
    }

    public void loadJavaScript(String script) {
        throw new UnsupportedOperationException("[ubee-banner]");
    }
}
