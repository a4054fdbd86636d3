/*
 * Ads-config credentials aimed at the maps OAuth token URL. The one-argument constructor reads the
 * key and secret through stored; the other takes them as given.
 */
package in.ubee.api.models;

import android.content.Context;

import in.ubee.api.communication.ApiUrls;
import in.ubee.private_.AdsConfig;

/**
 * The maps credentials.
 */
public class MapsModel extends AdsConfig {

    private static final long serialVersionUID = 3190417528763604219L;

    /**
     * The credentials UbeeOptions saved.
     */
    public MapsModel(Context context) {
        this(context, stored(context, "MAPS_KEY"), stored(context, "MAPS_SECRET"));
    }

    public MapsModel(Context context, String keyId, String secret) {
        super(keyId, secret, ApiUrls.mapsOauthToken.getUrl());
    }
}
