/*
 * Sends one ad request to the backend and reports the result to the listener. refreshWorker builds
 * an InfoRequest from the controller's ad type, placement, ad unit, platform and reward flag, plus
 * device, location, network and global override values. It then passes the request parameters to
 * the ad API service. On success, onAdLoadingSuccess stores two header values as SDK properties,
 * pulls the offer maps out of the HTML, notifies the listener and marks the controller ready. On
 * failure the listener gets the error code and readiness is left unchanged.
 */
package com.velneza.sdk.view;

import android.content.Context;
import android.content.res.Configuration;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.velneza.sdk.common.AdType;
import com.velneza.sdk.common.AgLog;
import com.velneza.sdk.common.ConnectionType;
import com.velneza.sdk.common.DeviceInfo;
import com.velneza.sdk.common.DeviceOrientation;
import com.velneza.sdk.common.ErrorCode;
import com.velneza.sdk.rest.AdApiServiceSimple;
import com.velneza.sdk.rest.ApiFactory;
import com.velneza.sdk.rest.InfoRequest;
import com.velneza.sdk.rest.InfoRequestDebug;
import com.velneza.sdk.rest.InfoRequestFactory;
import com.velneza.sdk.utils.Connectivity;
import com.velneza.sdk.utils.DeviceInfoUtilities;
import com.velneza.sdk.utils.GlobalSettings;
import com.velneza.sdk.utils.LocationManager;
import com.velneza.sdk.utils.OfferData;
import com.velneza.sdk.utils.OfferRedirectData;

import java.util.Map;

/**
 * The ad controller responsible for loading real ad data
 */
public class AdControllerServer extends AdController {
    /**
     * Application context derived from the caller's context in the constructor; used for the
     * orientation and carrier name lookups.
     */
    private final Context mAppContext;
    /**
     * Set to true by the success path and to false by the failure callback.
     */
    private boolean requestMatchSucceed = false;
    /**
     * Reset to 0 on every success and otherwise only read by the failure log, which prints it plus
     * one (so "request 1" right after a success).
     */
    private int requestMatchCounter = 0;
    private int MAX_REQUEST = 3;

    /**
     * Class constructor
     *
     * @param adType        The abstract type of the ad displayed by the ad controller
     * @param placementName The name of the placement supported by the ad controller
     * @param adUnitId      The id of the ad unit requested from the backend
     * @param context       The context in which the ad controller is used
     */
    public AdControllerServer(@NonNull AdType adType, @NonNull String placementName,
                              @Nullable DeviceInfo platform,
                              @Nullable String adUnitId,
                              @NonNull Context context,
                              Boolean isRewarded) {
        super(adType, placementName, platform, adUnitId, isRewarded);
        mAppContext = context.getApplicationContext();
    }

    /**
     * Maps the current resource configuration orientation to the server's enum; any value other
     * than landscape or portrait, such as undefined, yields UNKNOWN.
     */
    private DeviceOrientation getServerOrientation() {
        DeviceOrientation deviceOrientation = DeviceOrientation.UNKNOWN;
        switch (mAppContext.getResources().getConfiguration().orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                deviceOrientation = DeviceOrientation.LANDSCAPE;
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                deviceOrientation = DeviceOrientation.PORTRAIT;
                break;
        }

        return deviceOrientation;

    }

    private void onAdLoadingSuccess(byte[] responseData, Map<String, Object> headers, long requestTime) {
        requestMatchSucceed = true;
        requestMatchCounter = 0;

        // Bytes are decoded with the platform default charset.
        String strResponse = new String(responseData);
        AgLog.d("Received HTML in " + requestTime + " [ms]: " + strResponse);

        // Kept for the redirect following of the ad's offers (VelneZaWebView.startRedirectUrl).
        for (String name : new String[] {"TrackingLinkMaxWait", "SendSuccessRedirectStatusFlag"}) {
            // A missing header leaves the stored property as it was; a present value must be an
            // Integer because it is cast before storing.
            if (headers.get(name) != null) {
                VelneZa.getInstance().putIntProperty(name, (Integer) headers.get(name));
            }
        }

        Map<String, OfferRedirectData> offerRedirectDataMap = OfferRedirectData.extractOfferRedirectData(strResponse);
        Map<String, OfferData> offerDataMap = OfferData.extractOfferData(strResponse);

        // The listener runs before setReady, so on a first load isReady() is still false inside
        // onAdLoadingComplete.
        Listener listener = getListener();
        if (listener != null) {
            listener.onAdLoadingComplete(this,
                    strResponse,
                    offerRedirectDataMap,
                    offerDataMap, headers, requestTime);
        }

        setReady();
    }

    @Override
    protected void refreshWorker() {
        // The cast requires the factory to return a debug builder; forceCountryCodes is only
        // reachable through that type.
        InfoRequestDebug.Builder debugRequestBuilder = (InfoRequestDebug.Builder) (new InfoRequestFactory()).createInfoRequestBuilder();

        InfoRequest.Builder infoRequestBuilder = debugRequestBuilder
                .forceCountryCodes(GlobalSettings.getInstance().forcedCountryCodes())
                .setAdType(getAdType())
                .setPlacementName(getPlacementName())
                .setDeviceTilt(getServerOrientation())
                .setAdUnitId(getAdUnitId())
                .setDeviceBrand(VelneZa.getInstance().getDeviceBrand())
                .setDeviceModel(VelneZa.getInstance().getDeviceModel())
                .setDeviceScreenSize(VelneZa.getInstance().getDeviceScreenSize())
                .setDeviceOsVersion(VelneZa.getInstance().getOsVersion())
                .setLocation(LocationManager.getInstance().getLastLocation())
                .setGoogleAdvertisingId(VelneZa.getInstance().getGoogleAdvertisingId())
                .setVelnezaUserId(VelneZa.getInstance().getInstallationUuid())
                .setPublisherVelneZaId(VelneZa.getInstance().getPublisherId())
                .setCarrierName(DeviceInfoUtilities.getCarrierName(mAppContext))
                .setIsRewarded(getIsRewarded());

        // Called after the device OS version was set above, so a non-empty forced version is the
        // last value given to the builder.
        if (GlobalSettings.getInstance().forcedOsVersion().length() > 0) {
            infoRequestBuilder = infoRequestBuilder.setDeviceOsVersion(GlobalSettings.getInstance().forcedOsVersion());
        }

        // A platform passed to the controller takes precedence unless it is null or UNKNOWN, in
        // which case the SDK's detected device info is used.
        if (getPlatform() != null && getPlatform() != DeviceInfo.UNKNOWN) {
            infoRequestBuilder = infoRequestBuilder.setDevice(getPlatform());
        } else {
            infoRequestBuilder = infoRequestBuilder.setDevice(VelneZa.getInstance().getDeviceInfo());
        }

        ConnectionType connectionType = ConnectionType.UNKNOWN;
        // Mobile is tested before Wi-Fi, so CELLULAR wins if both report connected; with no
        // connection the type stays UNKNOWN.
        if (Connectivity.isConnected() && Connectivity.isConnectedMobile()) {
            connectionType = ConnectionType.CELLULAR;
        } else if (Connectivity.isConnected() && Connectivity.isConnectedWifi()) {
            connectionType = ConnectionType.WIFI;
        }
        infoRequestBuilder.setConnectionType(connectionType);

        if (GlobalSettings.getInstance().useLocalMraidBridge()) {
            infoRequestBuilder = infoRequestBuilder.useLocalMraidBridge(true);
        }

        InfoRequest infoRequest = infoRequestBuilder.build();


        AdApiServiceSimple adApiService = ApiFactory.getInstance().createAdApiService();
        // Captured just before the call; the success path receives the elapsed time, e.g. a start
        // at 1000 ms and a response at 1350 ms gives 350 ms.
        final long requestStartTime = System.currentTimeMillis();
        adApiService.matchAd(
            infoRequest.toParametersMap(),
            new AdApiServiceSimple.MatchAdListener() {
                @Override
                public void onFailure(ErrorCode errorCode) {
                    // Does not clear readiness, so an earlier successful load still counts as
                    // ready after a later failure.
                    requestMatchSucceed = false;
                    AgLog.w("Refresh worker failed for request " + (requestMatchCounter + 1));
                    Listener listener = getListener();
                    if (listener != null) {
                        listener.onAdLoadingFailed(AdControllerServer.this, errorCode);
                    }
                }

                @Override
                public void onResponse(byte[] responseData, Map<String, Object> headers) {
                    onAdLoadingSuccess(responseData, headers, System.currentTimeMillis() - requestStartTime);
                }
            }
        );
    }

}
