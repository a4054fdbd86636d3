/*
 * Translates a small integer code into one of the Android requested-orientation constants and
 * applies it to the given activity at once. Codes -1 through 14 each map to their own constant,
 * and anything else falls back to the no-sensor orientation. Every call therefore ends in exactly
 * one setRequestedOrientation call.
 */
package com.velneza.sdk.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;

public class AgOrientationUtilities {
    /**
     * Each call replaces whatever orientation the activity requested before. The code is looked
     * up, not checked, so an unknown value such as 42 or -2 still lands in the default branch
     * instead of raising an error.
     */
    public static void setOrientation(Activity activity, int inOrientation) {
        switch (inOrientation) {
            // -1 releases the request so the system picks the orientation; the other codes run
            // from 0 to 14 in switch order, each tied to one fixed constant.
            case -1: {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                break;
            }
            case 0: {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            }
            case 1: {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            }
            case 2: {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                break;
            }
            case 3: {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_BEHIND);
                break;
            }
            case 4: {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                break;
            }
            case 5: {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
                break;
            }
            case 6: {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                break;
            }
            case 7: {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                break;
            }
            case 8: {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                break;
            }
            case 9: {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                break;
            }
            case 10: {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                break;
            }
            case 11: {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
                break;
            }
            case 12: {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
                break;
            }
            case 13: {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_USER);
                break;
            }
            case 14: {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
                break;
            }
            // Out-of-range codes get the same constant as code 5, so callers cannot tell a bad
            // code from an explicit request for that orientation.
            default: {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
            }
        }
    }
}
