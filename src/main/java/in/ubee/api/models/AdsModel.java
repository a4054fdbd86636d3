/*
 * Ads credentials tied to the ads OAuth token URL taken from ApiUrls.
 */
package in.ubee.api.models;

import android.content.Context;

import in.ubee.api.communication.ApiUrls;
import in.ubee.private_.AdsConfig;

/**
 * The ads credentials.
 */
public class AdsModel extends AdsConfig {

    private static final long serialVersionUID = -2204913377614520175L;

    /**
     * The credentials UbeeOptions saved.
     */
    public AdsModel(Context context) {
        // Reads the key and secret stored under ADS_KEY and ADS_SECRET through the stored helper.
        this(context, stored(context, "ADS_KEY"), stored(context, "ADS_SECRET"));
    }

    public AdsModel(Context context, String keyId, String secret) {
        super(keyId, secret, ApiUrls.adsOauthToken.getUrl());
    }
}
