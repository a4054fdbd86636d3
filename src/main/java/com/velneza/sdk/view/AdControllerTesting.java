/*
 * Fakes ad loading for development by serving HTML bundled in the app's assets instead of calling
 * a server. refreshWorker posts a task to a Handler with a random delay of 0 to 2999 ms. When that
 * task runs, displayNewAd reads test_interstitial.html for interstitials or test_banner.html
 * otherwise, and either reports an error code or marks the controller ready and delivers the HTML
 * with empty offer and header maps and a loading time of 0. The Handler is created in the
 * constructor, so it binds to that thread's Looper, and delivery happens on that thread.
 */
package com.velneza.sdk.view;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.velneza.sdk.common.AdType;
import com.velneza.sdk.common.AgLog;
import com.velneza.sdk.common.DeviceInfo;
import com.velneza.sdk.common.ErrorCode;
import com.velneza.sdk.utils.OfferData;
import com.velneza.sdk.utils.OfferRedirectData;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Random;

/**
 * The controller used for testing purposes that loads local file for any ad unit
 */
public class AdControllerTesting extends AdController {

    /**
     * Stored as given, not converted to the application context.
     */
    private Context mContext;
    /**
     * A separate copy of the ad type; the base class field is private, so this holds the same
     * value given to super.
     */
    private AdType mAdType;

    private Handler mDelayedLoadingHandler = new Handler();
    /**
     * Zero means no load timing is pending; displayNewAd then logs 0 ms and resets it to 0 after
     * logging.
     */
    private long mAdLoadingStartTime;                   // used to log ad loading time

	/**
	 * Class constructor
	 * @param adType The abstract type of the ad controller
	 * @param placementName The name of the placement supported by the ad controller
     * @param adUnitId   The unit id of the ad if it should be overriden
     * @param context The context in which the ad controller is used
     * @param isRewarded Whether this is a reward ad type
	 */
	public AdControllerTesting(@NonNull AdType adType, @NonNull String placementName,
                               @Nullable DeviceInfo platform,
                               @Nullable String adUnitId,
                               @NonNull Context context,
                               Boolean isRewarded) {
		super(adType, placementName, platform, adUnitId, isRewarded);
		mContext = context;
        mAdType = adType;
	}

	private void displayNewAd() {
        AgLog.d(String.format("new ad has been loaded in %d ms", mAdLoadingStartTime > 0 ? (System.currentTimeMillis() - mAdLoadingStartTime) : 0));
        mAdLoadingStartTime = 0;

        String html = "";
        // Checked before any asset is opened, so older devices never reach the listener and get an
        // exception instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            throw new IllegalStateException("Test HTML not supported on Android versions < 16");
        }

        // A single read into a fixed buffer; a read that fills all 10000 bytes is treated as too
        // large, so a 10000-byte file fails and a 9999-byte file passes.
        byte[] contentBuffer = new byte[10000];
        int size = 0;
        try {
            String fileName = "test_banner.html";
            if (mAdType == AdType.INTERSTITIAL) {
                fileName = "test_interstitial.html";
            }
            InputStream is = mContext.getAssets().open(fileName);
            size = is.read(contentBuffer);
            is.close();
        } catch (IOException ex) {
            AgLog.w("Failed to load test file", ex);
            Listener listener = getListener();
            if (listener != null) {
                listener.onAdLoadingFailed(this, ErrorCode.TEST_FILE_FAILED_TO_LOAD);
            }
            return;
        }

        if (size >= contentBuffer.length) {
            Listener listener = getListener();
            if (listener != null) {
                listener.onAdLoadingFailed(this, ErrorCode.TEST_FILE_TOO_LARGE);
            }
            return;
        }
        html = new String(contentBuffer, 0, size);

		// Unlike the server controller, readiness is set before the listener is called.
		setReady();
		Listener listener = getListener();
		if (listener != null) {
		    listener.onAdLoadingComplete(
                    this,
                    html,
                    new HashMap<String, OfferRedirectData>(),
                    new HashMap<String, OfferData>(),
                    new HashMap<String, Object>(),
                    0
            );
        }
	}

	/**
	 * Reads mraid.js from assets in 1000-byte chunks until read returns 0 or less, decodes it as
	 * UTF-8, and returns null if the asset cannot be read.
	 */
	private String getInjectedMraidJavascript() {
        try {
            InputStream is = mContext.getAssets().open("mraid.js");
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1000];

            int numRead = 0;
            while ((numRead = is.read(buffer)) > 0) {
                baos.write(buffer, 0, numRead);
            }
            return baos.toString("utf-8");
        } catch (IOException ex) {
            AgLog.e("Failed to load MRAID script", ex);
            return null;
        }
    }

    @Override
    protected void refreshWorker() {
        Runnable showDelayedAd = new Runnable() {
            @Override
            public void run() {
                displayNewAd();
            }
        };

        mAdLoadingStartTime = System.currentTimeMillis();
        // Earlier posted tasks are not removed, so two calls produce two deliveries, and both log
        // times are measured from the later call's start time.
        mDelayedLoadingHandler.postDelayed(showDelayedAd, new Random().nextInt(3000));
    }

    @Override
    public void setAdUnitId(String adUnitId) {
        AgLog.d(String.format("Setting AdUnitID: %s", adUnitId));
        super.setAdUnitId(adUnitId);
    }
}
