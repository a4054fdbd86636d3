/*
 * Maps the size bits of the configuration's screen layout to a named size, lowercased with
 * Locale.US for the ad's JavaScript.
 */
package com.velneza.sdk.common;

import android.content.res.Configuration;

import java.util.Locale;

/**
 * The screen size class of the device (Configuration.SCREENLAYOUT_SIZE_*), sent as
 * "device_screen_size".
 */
public enum DeviceScreenSize {
    UNKNOWN,
    SMALL,
    NORMAL,
    LARGE,
    XLARGE;

    public static DeviceScreenSize fromConfiguration(Configuration configuration) {
        // The mask keeps only the size bits of screenLayout, which also holds other layout flags.
        // Any value outside the four known sizes, including undefined, maps to UNKNOWN.
        switch (configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                return SMALL;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                return NORMAL;
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                return LARGE;
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                return XLARGE;
            default:
                return UNKNOWN;
        }
    }

    public String toJavascriptString() {
        return toString().toLowerCase(Locale.US);
    }
}
