package com.velneza.sdk.rest;

import android.location.Location;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.velneza.sdk.common.AdType;
import com.velneza.sdk.common.BannerLocation;
import com.velneza.sdk.common.ConnectionType;
import com.velneza.sdk.common.DeviceInfo;
import com.velneza.sdk.common.DeviceOrientation;
import com.velneza.sdk.common.DeviceScreenSize;
import com.velneza.sdk.view.VelneZa;

import java.util.HashMap;
import java.util.Map;

/**
 * The request for VelneZa Ad-Server in order to get an ad.
 */
public class InfoRequest {
    /**
     * Immutable snapshot of the builder's values, serialized by toParametersMap into request
     * parameters.
     */
    private AdType mAdType;
    private String mPlacementName;
    private String mAdUnitId;
    private Boolean mIsMraid;
    private BannerLocation mBannerLocation;
    private String mPublisherVelneZaId;
    private Boolean mIsRewarded;
    private String mDeviceOsVersion;
    private Double mLongitude;
    private Double mLatitude;
    private DeviceInfo mDevice;
    private ConnectionType mConnectionType;
    private String mVelnezaUserId;
    private DeviceScreenSize mDeviceScreenSize;
    private String mDeviceBrand;
    private String mDeviceModel;
    private String mIDFA;
    private String mGoogleAdvertisingId;
    private String mSdkVersion;
    private DeviceOrientation mDeviceTilt;
    private String mCarrierName;

    private Boolean mUseLocalMraidBridge;

    /**
     * Copies every builder field. A field added to the Builder must also be copied here and
     * emitted in toParametersMap, or it is silently dropped.
     */
    protected InfoRequest(Builder builder) {
        mAdType = builder.mAdType;
        mPlacementName = builder.mPlacementName;
        mAdUnitId = builder.mAdUnitId;
        mIsMraid = builder.mIsMraid;
        mBannerLocation = builder.mBannerLocation;
        mPublisherVelneZaId = builder.mPublisherVelneZaId;
        mIsRewarded = builder.mIsRewarded;
        mDeviceBrand = builder.mDeviceBrand;
        mDeviceModel = builder.mDeviceModel;
        mDeviceScreenSize = builder.mDeviceScreenSize;
        mDevice = builder.mDevice;
        mDeviceOsVersion = builder.mDeviceOsVersion;
        mConnectionType = builder.mConnectionType;
        mIDFA = builder.mIDFA;
        mGoogleAdvertisingId = builder.mGoogleAdvertisingId;
        mSdkVersion = builder.mSdkVersion;
        mLongitude = builder.mLongitude;
        mLatitude = builder.mLatitude;
        mDeviceTilt = builder.mDeviceTilt;
        mUseLocalMraidBridge = builder.mUseLocalMraidBridge;
        mVelnezaUserId = builder.mVelnezaUserId;
        mCarrierName = builder.mCarrierName;
    }

    public String getAdUnitId() {
        return mAdUnitId;
    }

    public DeviceInfo getDevice() {
        return mDevice;
    }
    /**
     * Convert the constructed InfoRequest in the form of Parameters Map.
     * @return the parameters Map.
     */
    public Map<String, String> toParametersMap() {
        // Optional values are added only when set. Keys and formats here are the wire contract
        // with the ad server.
        Map<String, String> data = new HashMap<>();
        if (mAdType != null)
            data.put("ad_type", mAdType.toJavascriptString());
        // The placement name is sent under the "sub_id" key.
        if (mPlacementName != null)
            data.put("sub_id", mPlacementName);
        // is_mraid and is_rewarded are always sent. Passing null to setIsMraid or setIsRewarded
        // makes this throw.
        data.put("is_mraid", mIsMraid.toString());
        // Put even when null; the builder default is "".
        data.put("publisher_velneza_uuid", mPublisherVelneZaId);
        data.put("is_rewarded", mIsRewarded.toString());
        data.put("device_os_version", mDeviceOsVersion);
        // The builder's coordinates are primitive doubles defaulting to 0.0, so 0 means "no
        // location". Both must be non-zero for either to be sent, which also drops a real
        // coordinate of exactly 0.
        if (mLongitude != 0 && mLatitude != 0) {
            data.put("longitude", mLongitude.toString());
            data.put("latitude", mLatitude.toString());
        }
        if (mDevice != null)
            data.put("device_platform", mDevice.toJavascriptString());
        if (mConnectionType != null)
            data.put("connection_type", mConnectionType.toJavascriptString());
        if (mDeviceScreenSize != null)
            data.put("device_screen_size", mDeviceScreenSize.toJavascriptString());
        if (mBannerLocation != null)
            data.put("banner_location", mBannerLocation.toJavascriptString());
        if (mAdUnitId != null)
            data.put("ad_unit_id", mAdUnitId);
        if (mDeviceBrand != null)
            data.put("device_brand", mDeviceBrand);
        if (mDeviceModel != null)
            data.put("device_model", mDeviceModel);
        if (mIDFA != null)
            data.put("idfa", mIDFA);
        // The user id is a fallback: user_velneza_uuid is sent only when no Google advertising id
        // is set.
        if (mGoogleAdvertisingId != null)
            data.put("google_advertising_id", mGoogleAdvertisingId);
        else if (mVelnezaUserId != null)
            data.put("user_velneza_uuid", mVelnezaUserId);
        if (mSdkVersion != null)
            data.put("sdk_version", mSdkVersion);
        if (mDeviceTilt != null)
            data.put("device_tilt", mDeviceTilt.toJavascriptString());
        // Only a true value is sent. False and null both omit the key.
        if (mUseLocalMraidBridge != null && mUseLocalMraidBridge)
            data.put("local_mraid_bridge", "true");
        // An empty carrier name is treated like null and left out.
        if (mCarrierName != null && !mCarrierName.isEmpty())
            data.put("carrier_name", mCarrierName);

        return data;
    }

    /**
     * A Builder abstraction to construct the Request.
     */
    public static class Builder {
        @NonNull
        private AdType mAdType = AdType.UNKNOWN;
        @Nullable
        String mPlacementName;
        @NonNull
        private String mPublisherVelneZaId = "";
        @NonNull
        private DeviceInfo mDevice = DeviceInfo.UNKNOWN;
        @NonNull
        private String mSdkVersion = "";

        /**
         * Defaults: requests are MRAID and not rewarded unless told otherwise.
         */
        private Boolean mIsMraid = true;
        private Boolean mIsRewarded = false;
        private DeviceOrientation mDeviceTilt = DeviceOrientation.UNKNOWN;
        private Boolean mUseLocalMraidBridge = false;

        /**
         * Primitive, so never null; 0.0 until setLocation receives a location.
         */
        private double mLongitude;
        private double mLatitude;
        @Nullable
        private String mAdUnitId;
        @Nullable
        private BannerLocation mBannerLocation;
        @Nullable
        private String mDeviceOsVersion;
        @Nullable
        private ConnectionType mConnectionType;
        @Nullable
        private String mVelnezaUserId;
        @Nullable
        private DeviceScreenSize mDeviceScreenSize;
        @Nullable
        private String mDeviceBrand;
        @Nullable
        private String mDeviceModel;
        @Nullable
        private String mIDFA;
        @Nullable
        private String mGoogleAdvertisingId;
        @Nullable
        private String mCarrierName;

        /**
         * Build the Request.
         * @return the InfoRequest instance.
         */
        public InfoRequest build() {
            return new InfoRequest(this);
        }

        /**
         * Set the Ad Type of the AdUnit we are requiring information for.
         * @param type the type of ad.
         * @return the Builder instance.
         */
        public Builder setAdType(AdType type) {
            mAdType = type;
            return this;
        }

        /**
         * Set the AdUnitId of the AdUnit we are requiring information for.
         * @param adUnitId the id of the ad unit.
         * @return the Builder instance.
         */
        public Builder setAdUnitId(String adUnitId) {
            mAdUnitId = adUnitId;
            return this;
        }

        /**
         * Set the user id to the installation UUID; the argument is not used.
         */
        public Builder setVelnezaUserId(String userId) {
            mVelnezaUserId = VelneZa.getInstance().getInstallationUuid();
            return this;
        }

        /**
         * Set the banner location.
         * @param bannerLocation  the location of the banner on screen.
         * @return the Builder instance.
         */
        public Builder setBannerLocation(BannerLocation bannerLocation) {
            mBannerLocation = bannerLocation;
            return this;
        }

        /**
         * Set the carrier's name.
         * @param carrierName  the Network Carrier's Operator Name
         * @return the Builder instance.
         */
        public Builder setCarrierName(String carrierName) {
            mCarrierName = carrierName;
            return this;
        }

        /**
         * Set the device's Connection Type.
         * @param type the type of connection.
         * @return the Builder instance.
         */
        public Builder setConnectionType(@Nullable ConnectionType type) {
            mConnectionType = type;
            return this;
        }

        /**
         * Set the device Info.
         * @param device the type of device.
         * @return the Builder instance.
         */
        public Builder setDevice(@NonNull DeviceInfo device) {
            mDevice = device;
            return this;
        }

        /**
         * Set the device's brand name.
         * @param deviceBrand the brand of the device.
         * @return the Builder instance.
         */
        public Builder setDeviceBrand(@Nullable String deviceBrand) {
            mDeviceBrand = deviceBrand;
            return this;
        }

        /**
         * Set the device's model.
         * @param deviceModel the model of the device.
         * @return the Builder instance.
         */
        public Builder setDeviceModel(@Nullable String deviceModel) {
            mDeviceModel = deviceModel;
            return this;
        }

        /**
         * Set the device's OS version.
         * @param deviceOsVersion the OS version of the device.
         * @return the Builder instance.
         */
        public Builder setDeviceOsVersion(@Nullable String deviceOsVersion) {
            mDeviceOsVersion = deviceOsVersion;
            return this;
        }

        /**
         * Set the device's screen size.
         * @param screenSize the Screen Size of the device.
         * @return the Builder instance.
         */
        public Builder setDeviceScreenSize(@Nullable DeviceScreenSize screenSize) {
            mDeviceScreenSize = screenSize;
            return this;
        }

        /**
         * Set the device's tilt.
         * @param tilt the device's tilt.
         * @return the Builder instance.
         */
        public Builder setDeviceTilt(DeviceOrientation tilt) {
            mDeviceTilt = tilt;
            return this;
        }

        /**
         * Set the device's Google ADID.
         * @param googleAdID the device's Google AD ID.
         * @return the Builder instance.
         */
        public Builder setGoogleAdvertisingId(@Nullable String googleAdID) {
            mGoogleAdvertisingId = googleAdID;
            return this;
        }

        /**
         * Set the device's Apple ADID.
         * @param adId the device's Apple AD ID.
         * @return the Builder instance.
         */
        public Builder setIDFA(@Nullable String adId) {
            mIDFA = adId;
            return this;
        }

        /**
         * Set the isMraid flag.
         * @param isMraid true if it's an MRAID ad.
         * @return the Builder instance.
         */
        public Builder setIsMraid(Boolean isMraid) {
            mIsMraid = isMraid;
            return this;
        }

        /**
         * Set the isRewarded flag.
         * @param isRewarded true if it's a rewarded ad.
         * @return the Builder instance.
         */
        public Builder setIsRewarded(Boolean isRewarded) {
            mIsRewarded = isRewarded;
            return this;
        }

        /**
         * Set the user's location.
         * @param location the location of the user.
         * @return the Builder instance.
         */
        public Builder setLocation(@Nullable Location location) {
            if (location != null) {
                mLatitude = location.getLatitude();
                mLongitude = location.getLongitude();
            }
            return this;
        }

        /**
         * Set the Placement Name.
         * @param placementName the ad's placementName.
         * @return the Builder instance.
         */
        public Builder setPlacementName(String placementName) {
            mPlacementName = placementName;
            return this;
        }

        /**
         * Set the Publisher's VelneZa ID.
         * @param publisherVelneZaId the publisher's VelneZa ID.
         * @return the Builder instance.
         */
        public Builder setPublisherVelneZaId(String publisherVelneZaId) {
            mPublisherVelneZaId = publisherVelneZaId;
            return this;
        }

        /**
         * Set the current version of the VelneZa SDK.
         * @param sdkVersion the SDK's version.
         * @return the Builder instance.
         */
        public Builder setSdkVersion(@NonNull String sdkVersion) {
            mSdkVersion = sdkVersion;
            return this;
        }

        /**
         * The request is asking for using a local mraid Bridge.
         */
        public Builder useLocalMraidBridge(Boolean useLocalMraidBridge) {
            mUseLocalMraidBridge = useLocalMraidBridge;
            return this;
        }
    }
}
