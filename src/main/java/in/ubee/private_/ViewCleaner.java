package in.ubee.private_;

import android.view.View;
import android.webkit.WebView;

/**
 * Clears a web view before it is destroyed, and tells whether a view may be shown.
 */
public final class ViewCleaner {

    private ViewCleaner() {
    }

    public static void clean(WebView webView) {
        throw new UnsupportedOperationException("[ubee-banner]");
    }

    public static boolean isClean(View view) {
        throw new UnsupportedOperationException("[ubee-banner]");
    }
}
