/*
 * Parameters of one ad request, turned into the request body by toJSON. The type gives the base
 * object, then targeting and device are added when present. setDeviceInfo must run before toJSON
 * for "device" to be sent. getPlacementId and getRequestTag derive their names from the type.
 */
package in.ubee.private_;

import android.content.Context;

import in.ubee.api.ads.AdRequest;
import in.ubee.api.ads.AdType;
import in.ubee.models.exceptions.InvalidMappingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What one ad request asks for: the ad type, the app's targeting, the timeout in seconds and the
 * device it runs on.
 */
public class AdRequestParams {

    private final AdType adType;
    private final AdRequest adRequest;
    private final int timeout;
    /**
     * Null until setDeviceInfo is called, and the only mutable field.
     */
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

    /**
     * @return the placement the analytics count the request under: the requested type's value
     */
    public String getPlacementId() {
        return adType != null ? adType.getValue() : null;
    }

    /**
     * @return the tag the request runs under, one per ad type
     */
    public String getRequestTag() {
        // A type whose value is v gives "ad_request:v"; with a null type the tag ends in "null".
        return "ad_request:" + getPlacementId();
    }

    /**
     * The body of the request: the type ("type", a smart banner as the banner that fits the
     * screen), the targeting of the AdRequest ("request") and the device ("device").
     */
    public JSONObject toJSON(Context context) throws JSONException, InvalidMappingException {
        // Unlike getPlacementId, this line needs a non-null adType. The base object comes from the
        // functional type for this context.
        JSONObject json = adType.getFunctionalAdType(context).parseToJSON(null);
        if (adRequest != null) {
            json.put("request", adRequest.parseToJSON());
        }
        if (deviceInfo != null) {
            json.put("device", deviceInfo.toJSON());
        }
        return json;
    }
}
