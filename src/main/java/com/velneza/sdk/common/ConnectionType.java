/*
 * Names the network connection kinds; toJavascriptString lowercases the constant name, matching
 * the stored string for all three.
 */
package com.velneza.sdk.common;

import java.util.Locale;

public enum ConnectionType {
    CELLULAR("cellular"),
    WIFI("wifi"),
    UNKNOWN("unknown");

    private final String mType;

    ConnectionType(String type) {
        mType = type;
    }

    public String getType() {
        return mType;
    }

    public String toJavascriptString() {
        return toString().toLowerCase(Locale.US);
    }
}
