/*
 * Process-wide registry of pre-fetched video ad views keyed by map key, stored in a concurrent map
 * so different threads can store and look up views; getView returns null for an unknown key.
 */
package com.velneza.sdk.view;

import android.support.annotation.Nullable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class VideoAdViewManager {
    private static VideoAdViewManager mInstance = new VideoAdViewManager();

    private Map<String, VelneZaVideoWebView> videoAdViewMap;

    private VideoAdViewManager() {
        this.videoAdViewMap = new ConcurrentHashMap<String, VelneZaVideoWebView>();
    }

    public static VideoAdViewManager getInstance() {
        return mInstance;
    }

    @Nullable
    public VelneZaVideoWebView getView(String videoAdMapKey) {
        return this.videoAdViewMap.get(videoAdMapKey);
    }

    public void setView(String videoAdMapKey, VelneZaVideoWebView view) {
        this.videoAdViewMap.put(videoAdMapKey, view);
    }
}
