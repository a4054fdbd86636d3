package in.ubee.private_;

import android.content.Context;

import in.ubee.api.ads.AdRequest;
import in.ubee.api.ads.AdType;

import org.json.JSONObject;

/**
 * What one ad request asks for: the ad type, the app's targeting, the timeout in seconds and the
 * device it runs on.
 */
public class AdRequestParams {

    private final AdType adType;
    private final AdRequest adRequest;
    private final int timeout;
    private DeviceInfo deviceInfo;

    public AdRequestParams(AdType adType, AdRequest adRequest, int timeout) {
        this.adType = adType;
        this.adRequest = adRequest;
        this.timeout = timeout;
    }

    public AdType getAdType() {
        return adType;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public String getPlacementId() {
        throw new UnsupportedOperationException("[ubee-banner]");
    }

    public String getRequestTag() {
        throw new UnsupportedOperationException("[ubee-banner]");
    }

    public JSONObject toJSON(Context context) {
        throw new UnsupportedOperationException("[ubee-banner]");
    }
}
