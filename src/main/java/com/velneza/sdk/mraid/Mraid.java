/*
 * Links an ad page in a WebView with the native SDK in both directions. Commands from the page
 * arrive as URIs in dispatchCommand: the host names the command and the query holds its arguments.
 * Each command goes to a handler that logs it and calls the matching MraidListener method. The
 * notify methods go the other way, building calls on the page's mraid object and running them
 * through injectJavascript. The listener may be null, and then commands are only logged.
 */
package com.velneza.sdk.mraid;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.webkit.WebView;

import com.velneza.sdk.common.AgLog;
import com.velneza.sdk.view.VelneZa;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Mraid {

    public interface MraidListener {
        public void onClose();

        public void onOpen(String url);

        void onMinimizeVideo();

        void onMaximizeVideo();

        void onMaximizeIconeVideo();

        void onMuteVideo();

        void onUnmuteVideo();

        void onReplayVideoPress();

        void onEndVideo(String url);
    }

    private WebView mWebView;

    /**
     * Receives the commands decoded from the page; every handler checks it for null first.
     */
    private MraidListener mListener;


    /**
     * Instantiates a new mraid.
     *
     * @param webView  the web view
     * @param listener the listener
     */
    public Mraid(WebView webView, MraidListener listener
    ) {
        mWebView = webView;
        mListener = listener;
    }

    /**
     * Injects the JavaScript specified in source into the MRAID WebView, if possible.
     *
     * @param source The JavaScript to be injected.
     */
    @SuppressLint("NewApi")
    public void injectJavascript(@NonNull final String source) {
        AgLog.d("Injecting JavaScript: " + source);
        try {
            // Before KitKat, loading a javascript: URL runs the script; from KitKat on,
            // evaluateJavascript runs it with no result callback, and the same prefix there parses
            // as a statement label.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                AgLog.d("Injecting JavaScript: use loadUrl");
                mWebView.loadUrl("javascript:" + source);
            } else {
                mWebView.evaluateJavascript("javascript:" + source, null);
            }
        } catch (Exception e) {
            AgLog.e("Error when injecting JavaScript: " + source + ", Exception: " + e);
        }
    }

    public void close(Map<String, String> params) {
        AgLog.d("MRAID requested to close");
        if (mListener != null) {
            mListener.onClose();
        }
    }

    private void endVideo(Map<String, String> params) {
        AgLog.d("Got End-Video event");
        if (mListener != null) {
            // The url parameter is passed on as null when the page sent none.
            mListener.onEndVideo(params.get("url"));
        }
    }

    private void minimizeVideo(Map<String, String> params) {
        AgLog.d("Minimize video according to request from the ad unit");
        if (mListener != null) {
            mListener.onMinimizeVideo();
        }
    }

    private void maximizeVideo(Map<String, String> params) {
        AgLog.d("Maximize video according to request from the ad unit");
        if (mListener != null) {
            mListener.onMaximizeVideo();
        }
    }

    private void maximizeIconVideo(Map<String, String> params) {
        AgLog.d("Minimize video according to request from the ad unit");
        if (mListener != null) {
            mListener.onMaximizeIconeVideo();
        }
    }

    private void muteVideo(Map<String, String> params) {
        AgLog.d("Muting video according to request from t.he ad unit");
        if (mListener != null) {
            mListener.onMuteVideo();
        }
    }

    private void unmuteVideo(Map<String, String> params) {
        AgLog.d("Unmuting video according to request from the ad unit");
        if (mListener != null) {
            mListener.onUnmuteVideo();
        }
    }


    public void open(Map<String, String> params) {
        // A missing url query parameter yields null, which is still logged and handed to the
        // listener.
        String url = params.get("url");
        AgLog.d("MRAID requested to open URL " + url);

        if (mListener != null) {
            mListener.onOpen(url);
        }
    }

    private void replayVideoBtnPress(Map<String, String> params) {
        AgLog.d("Replay video according to request from the ad unit");
        if (mListener != null) {
            mListener.onReplayVideoPress();
        }
    }

    public void dispatchCommand(final Uri uri) {
        final MraidJavascriptCommand command = MraidJavascriptCommand.fromJavascriptString(uri.getHost());
        final Map<String, String> params = new HashMap<String, String>();
        // When a key repeats, getQueryParameter returns its first value, so later duplicates are
        // ignored.
        for (final String key : uri.getQueryParameterNames()) {
            params.put(key, uri.getQueryParameter(key));
        }

        // Every command constant has a case, so each decoded command reaches exactly one handler.
        switch (command) {
            case CLOSE:
                close(params);
                break;
            case OPEN:
                open(params);
                break;
            case VIDEO_MUTE:
                muteVideo(params);
                break;
            case VIDEO_UNMUTE:
                unmuteVideo(params);
                break;
            case VIDEO_ENDED:
                endVideo(params);
                break;
            case VIDEO_MAXIMIZED:
                maximizeVideo(params);
                break;
            case VIDEO_MINIMIZED:
                minimizeVideo(params);
                break;
            case ICON_VIDEO_PLAY:
                maximizeIconVideo(params);
                break;
            case VIDEO_REPLAYED:
                replayVideoBtnPress(params);
                break;
            case UNSPECIFIED:
                // Unknown commands are ignored
                break;
        }
    }

    /*
      * Below functions do intentional injection, events coming into the JS
      */

    public void notifyPageReady(final String deviceInfo, final String supportedFeatures, final String adType, final boolean mraid) {
        String sdkVersionString = VelneZa.getSdkVersion();
        // JSONObject.quote wraps each string in quotes and escapes it into a valid JavaScript
        // string literal, and the boolean is written as a bare true or false; ("android", "f",
        // "banner", true) injects mraid.ready("android", "f", "banner", the quoted SDK version,
        // true).
        injectJavascript("mraid.ready(" + JSONObject.quote(deviceInfo) + ", " + JSONObject.quote(supportedFeatures) + ", " + JSONObject.quote(adType) + ", " + JSONObject.quote(sdkVersionString) + ", " + mraid + ")");
    }

    public void notifyBackPress() {
        injectJavascript("mraid.androidBack()");
    }

    public void notifyDeviceOrientationChange(final String orientation, final String orientationSide) {
        // Both values are quoted, e.g. ("landscape", "left") injects
        // mraid.deviceOrientationChange("landscape", "left").
        injectJavascript("mraid.deviceOrientationChange(" + JSONObject.quote(orientation) + ", " + JSONObject.quote(orientationSide) + ")");
    }

    public void notifyVideoPause() {
        // Pausing is reported to the page as the ad no longer being viewable.
        injectJavascript("mraid.viewableChange(false)");
    }

    public void notifyVideoResume() {
        // Resuming reports the ad viewable again, the counterpart of notifyVideoPause.
        injectJavascript("mraid.viewableChange(true)");
    }

}
