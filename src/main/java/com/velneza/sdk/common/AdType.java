/*
 * Names the ad categories and their lowercase strings for the ad page's JavaScript; parsing turns
 * null or unmatched text into UNKNOWN.
 */
package com.velneza.sdk.common;

import java.util.Locale;

public enum AdType {
    UNKNOWN("unknown"),
    MPU("mpu"),
    BANNER("banner"),
    ICON("icon"),
    INTERSTITIAL("interstitial"),
    VIDEO("video"),
    VIDEO_MPU("video_mpu"),
    VIDEO_ICON("video_icon");

    private final String mType;

    AdType(String adType) {
        mType = adType;
    }

    public String getType() {
        return mType;
    }

    /**
     * Matches the stored string ignoring case, so "Video_MPU" yields VIDEO_MPU.
     */
    public static AdType fromJavascriptString(String adType) {
        if (adType != null) {
            for (AdType type : AdType.values()) {
                if (type.getType().equalsIgnoreCase(adType)) {
                    return type;
                }
            }
            return UNKNOWN;
        }
        return UNKNOWN;
    }

    /**
     * Lowercases the constant name, which equals the stored string for every constant here.
     */
    public String toJavascriptString() {
        return toString().toLowerCase(Locale.US);
    }
}
