package com.velneza.sdk.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.velneza.sdk.common.AdType;
import com.velneza.sdk.common.DeviceInfo;

public class AdControllerFactory {
    /**
     * Created eagerly when the class loads, so every getInstance() call returns this same factory.
     */
    private static final AdControllerFactory mInstance = new AdControllerFactory();

    /**
     * @return The AdControllerFactory instance
     */
    public static AdControllerFactory getInstance() {
        return mInstance;
    }

    /**
     * @param adType The abstract type of the ad controller
     * @param placementName The name of the placement supported by the ad controller
     * @param platform The platform the app is running on
     * @param adUnitId  The unit id of the ad if it should be overriden
     * @param context The context in which the ad controller is used
     * @param isRewarded Whether this is a reward ad type
     * @return An AdController depending on what is specified in the SharedPreferences associated with
     *         the provided context
     */
    public AdController createController(@NonNull AdType adType, @NonNull String placementName,
                                         @Nullable DeviceInfo platform,
                                         @Nullable String adUnitId,
                                         @NonNull Context context,
                                         Boolean isRewarded) {
        AdController adController = null;

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The "adController" value is read from the default SharedPreferences. If the key is
        // missing, "0" is used, which selects the server controller.
        String setting = preferences.getString("adController", "0");
        // A stored value that isn't numeric makes parseInt throw NumberFormatException, and no
        // controller is returned.
        int controllerVal = Integer.parseInt(setting);

        // Only 0 selects real ads. Any other number, negative ones included, selects the local
        // test controller.
        switch (controllerVal) {
            case 0:
                adController = new AdControllerServer(adType, placementName, platform, adUnitId, context, isRewarded);
                break;

            default:
                adController = new AdControllerTesting(adType, placementName, platform, adUnitId, context, isRewarded);
        }
        return adController;
    }
}
