/*
 * Lists the banner positions; toJavascriptString lowercases with Locale.US, so the device locale
 * cannot change the text.
 */
package com.velneza.sdk.common;

import java.util.Locale;

/**
 * Where a banner sits on the screen, sent as "banner_location".
 */
public enum BannerLocation {
    TOP,
    BOTTOM;

    public String toJavascriptString() {
        return toString().toLowerCase(Locale.US);
    }
}
