/*
 * Snapshots the device's id, model, manufacturer, API level, locale and display metrics once in
 * collect. toJSON then turns them into the JSON object sent with ad requests. The values are not
 * refreshed after collection.
 */
package in.ubee.private_;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import in.ubee.api.profile.IntentResolver;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/**
 * The device description sent with an ad request.
 */
public class DeviceInfo {

    private String deviceId;
    private String model;
    private String manufacturer;
    private int osVersion;
    private String locale;
    private int screenWidth;
    private int screenHeight;
    private float density;

    public static DeviceInfo collect(Context context) {
        DeviceInfo info = new DeviceInfo();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        info.deviceId = IntentResolver.getDeviceId(context);
        info.model = Build.MODEL;
        info.manufacturer = Build.MANUFACTURER;
        info.osVersion = Build.VERSION.SDK_INT;
        info.locale = LocaleCodec.toTag(Locale.getDefault());
        // Sizes are in pixels from the display metrics at collection time, with density as the
        // scale factor.
        info.screenWidth = metrics.widthPixels;
        info.screenHeight = metrics.heightPixels;
        info.density = metrics.density;
        return info;
    }

    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("device_id", deviceId);
        // os is always the fixed string android.
        json.put("os", "android");
        json.put("os_version", osVersion);
        json.put("manufacturer", manufacturer);
        json.put("model", model);
        json.put("locale", locale);
        json.put("screen_width", screenWidth);
        json.put("screen_height", screenHeight);
        // The cast picks JSONObject.put(String, double), storing density as a JSON number.
        json.put("density", (double) density);
        return json;
    }
}
