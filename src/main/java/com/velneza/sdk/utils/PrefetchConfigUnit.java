/*
 * Describes one ad to prefetch: its type, device class, optional ad unit id and whether it is
 * rewarded. fromJsonObject builds it from a JSON object in which only "type" is required.
 */
package com.velneza.sdk.utils;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.velneza.sdk.common.AdType;
import com.velneza.sdk.common.DeviceInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class PrefetchConfigUnit {
    private AdType mAdType;
    private DeviceInfo mDeviceInfo;
    private String mAdUnitId;
    private Boolean mIsRewarded;

    public PrefetchConfigUnit(@NonNull AdType type, @Nullable DeviceInfo deviceInfo, @Nullable String adUnitId, Boolean isRewarded) {
        mAdType = type;
        mDeviceInfo = deviceInfo;
        mAdUnitId = adUnitId;
        mIsRewarded = isRewarded;
    }

    @NonNull
    public static PrefetchConfigUnit fromJsonObject(@NonNull JSONObject jsonObject) throws JSONException {
        AdType adType = AdType.fromJavascriptString(jsonObject.getString("type"));
        DeviceInfo deviceInfo = jsonObject.has("device_info") ? DeviceInfo.fromJavascriptString(jsonObject.getString("device_info")) : DeviceInfo.UNKNOWN;
        String adUnitId = jsonObject.has("ad_unit") ? jsonObject.getString("ad_unit") : null;
        // The has() check short-circuits, so getBoolean only runs when the key exists; a present
        // value that is not a boolean still throws.
        Boolean rewarded = jsonObject.has("rewarded") && jsonObject.getBoolean("rewarded");

        return new PrefetchConfigUnit(adType, deviceInfo, adUnitId, rewarded);
    }

    public AdType getAdType() {
        return mAdType;
    }

    public String getAdUnitId() {
        return mAdUnitId;
    }

    public DeviceInfo getDeviceInfo() {
        return mDeviceInfo;
    }

    public Boolean getIsRewarded() {
        return mIsRewarded;
    }

    @Override
    public String toString() {
        // Calls getType() on both stored values and unboxes mIsRewarded, so all three must be
        // non-null here; fromJsonObject always supplies the device info and the rewarded flag.
        return "PrefetchConfigUnit(" +
                "adType=" + mAdType.getType() +
                ", deviceInfo=" + mDeviceInfo.getType() +
                ", adUnitId=" + mAdUnitId +
                ", rewarded=" + (mIsRewarded ? "true" : "false") +
                ")";
    }
}
