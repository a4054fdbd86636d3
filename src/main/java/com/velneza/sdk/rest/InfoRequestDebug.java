package com.velneza.sdk.rest;

import android.support.annotation.Nullable;

import java.util.Map;

/**
 * This is an extension of the InfoRequest that should be used for debugging purposes.
 */
public class InfoRequestDebug extends InfoRequest {
    @Nullable
    private String mCountryCodes;

    public InfoRequestDebug(Builder builder) {
        super(builder);
        mCountryCodes = builder.mForcedCountryCodes;
    }

    @Override
    public Map<String, String> toParametersMap() {
        Map<String, String> data = super.toParametersMap();
        // Sent only when non-empty, so an empty string does not override the server's country
        // detection.
        if (mCountryCodes != null && mCountryCodes.length() > 0)
            data.put("country_codes", mCountryCodes);

        return data;
    }

    /**
     * Base setters return InfoRequest.Builder. Call forceCountryCodes before them in a chain, or
     * cast. build() still dispatches here and yields an InfoRequestDebug.
     */
    public static class Builder extends InfoRequest.Builder {
        @Nullable
        private String mForcedCountryCodes;

        @Override
        public InfoRequestDebug build() {
            return new InfoRequestDebug(this);
        }

        /**
         * Tells the server to force the countryCodes to be the ones provided.
         * @param countryCodes the forced countryCodes.
         * @return the Builder instance
         */
        public Builder forceCountryCodes(String countryCodes) {
            mForcedCountryCodes = countryCodes;
            return this;
        }
    }
}
