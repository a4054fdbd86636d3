/*
 * Holds one API's key, secret and token URL, fixed at construction, plus an OAuth token filled in
 * later with setAuthToken. The class is Serializable, so the whole object, token included, can be
 * written out. stored reads a credential saved in shared preferences.
 */
package in.ubee.private_;

import android.content.Context;

import java.io.Serializable;

/**
 * Credentials of one of the SDK's APIs: key, secret, the URL their token is issued by, and the
 * token once issued.
 */
public class AdsConfig implements Serializable {

    private static final long serialVersionUID = 4471025183460221862L;

    private final String key;
    private final String secret;
    private final String tokenUrl;
    /**
     * Null until a token is issued; the only field that can change.
     */
    private String authToken;

    public AdsConfig(String key, String secret, String tokenUrl) {
        this.key = key;
        this.secret = secret;
        this.tokenUrl = tokenUrl;
    }

    /**
     * @return a credential saved by UbeeOptions (name: ADS_KEY, ADS_SECRET, MAPS_KEY, MAPS_SECRET)
     */
    protected static String stored(Context context, String name) {
        // Reads the private preferences file with the key prefix exactly as written here, which
        // must match the writer character for character. A missing entry gives null.
        return context.getSharedPreferences("in.ubee.api.UbeeOptions", Context.MODE_PRIVATE)
                .getString("in.ubee.api.UbeeOptios#" + name, null);
    }

    public String getKey() {
        return key;
    }

    public String getSecret() {
        return secret;
    }

    public String getTokenUrl() {
        return tokenUrl;
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }
}
