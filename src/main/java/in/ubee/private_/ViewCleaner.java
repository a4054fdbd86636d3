/*
 * Clears web views before they are destroyed and tells whether a view may be shown; both use one
 * shared record of cleared views.
 */
package in.ubee.private_;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Clears a web view before it is destroyed, and tells whether a view may be shown: it is visible
 * and has not been cleared.
 */
public final class ViewCleaner {

    /**
     * Weak keys, so a cleared view can still be garbage collected.
     */
    private static final Set<View> CLEANED = Collections.newSetFromMap(new WeakHashMap<View, Boolean>());

    private ViewCleaner() {
    }

    public static void clean(WebView webView) {
        // Recorded first, so isClean reports the view as cleared from this point on.
        CLEANED.add(webView);
        webView.stopLoading();
        ViewParent parent = webView.getParent();
        // A view with no parent, or with a parent that is not a ViewGroup, is left where it is.
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(webView);
        }
    }

    public static boolean isClean(View view) {
        // A null view, a hidden view or a cleared view gives false.
        return view != null && view.getVisibility() == View.VISIBLE && !CLEANED.contains(view);
    }
}
