/*
 * Looks up the mobile operator name through the telephony system service.
 */
package com.velneza.sdk.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

public class DeviceInfoUtilities {

    /**
     * The name of the current mobile network operator, or null when there is no telephony.
     */
    public static String getCarrierName(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // On Android, getNetworkOperatorName can give an empty string when no operator is
        // registered, so callers may see "" as well as null.
        return manager != null ? manager.getNetworkOperatorName() : null;
    }
}
