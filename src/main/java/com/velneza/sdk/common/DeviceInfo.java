/*
 * Names device kinds with their strings for the ad page's JavaScript; fromJavascriptString matches
 * ignoring case and maps null or unmatched text to UNKNOWN.
 */
package com.velneza.sdk.common;

import android.support.annotation.Nullable;

import java.util.Locale;

public enum DeviceInfo {
    IPHONE("iphone"),
    IPAD("ipad"),
    IPOD("ipod"),
    ANDROID_PHONE("android"),
    ANDROID_TABLET("android_tablet"),
    ANDROID_CACHE_ONLY("ANDROID_CACHE_ONLY"),
    UNKNOWN("unknown");

    private final String mType;

    DeviceInfo(String type) {
        mType = type;
    }

    public String getType() {
        return mType;
    }

    public static DeviceInfo fromJavascriptString(@Nullable String value) {
        if (value != null) {
            for (DeviceInfo type : DeviceInfo.values()) {
                if (type.getType().equalsIgnoreCase(value)) {
                    return type;
                }
            }
            return UNKNOWN;
        }
        return UNKNOWN;
    }

    /**
     * Built from the constant name, not the stored string: ANDROID_PHONE gives "android_phone"
     * while getType gives "android".
     */
    public String toJavascriptString() {
        return toString().toLowerCase(Locale.US);
    }
}
