/*
 * Callback base for AdWebView events with empty default implementations, so a subclass overrides
 * only the events it needs. shouldOverrideUrl returns false unless it is overridden.
 */
package in.ubee.api.ads.core;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import in.ubee.api.ads.AdError;
import in.ubee.api.ads.views.AdWebView;

public class AdWebViewListener {

    public void onWebViewLoaded(@NonNull AdWebView adWebView) {
    }

    public void onWebViewError(@NonNull AdWebView adWebView,
                               @NonNull AdError error,
                               @Nullable String description,
                               @Nullable String url) {
    }

    public boolean shouldOverrideUrl(@NonNull AdWebView adWebView, String url, boolean byUser) {
        return false;
    }
}
