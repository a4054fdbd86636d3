/*
 * Describes screen orientation as strings for the ad page. Portrait or landscape comes from the
 * default display's size. A rotation side of straight, left or right comes from its rotation
 * constant. getScreenRotationSide calls getScreenOrientation so that the side is read relative to
 * the current shape.
 */
package com.velneza.sdk.common;

import android.content.Context;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import java.util.Locale;

public enum DeviceOrientation {
    PORTRAIT("portrait"),
    LANDSCAPE("landscape"),
    UNKNOWN("unknown");

    protected static String STRAIGHT = "straight";
    protected static String RIGHT = "right";
    protected static String LEFT = "left";
    private final String mValue;

    DeviceOrientation(String value) {
        mValue = value;
    }

    /**
     * Matches the stored value ignoring case; null or no match gives UNKNOWN.
     */
    public static DeviceOrientation fromJavascriptString(String value) {
        if (value != null) {
            for (DeviceOrientation type : DeviceOrientation.values()) {
                if (type.mValue.equalsIgnoreCase(value)) {
                    return type;
                }
            }
            return UNKNOWN;
        }
        return UNKNOWN;
    }

    public String toJavascriptString() {
        return toString().toLowerCase(Locale.US);
    }

    public static String getScreenOrientation(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        // if the canvas is taller than it is long, its a portrait device
        String orientation = PORTRAIT.toString().toLowerCase(Locale.US);
        try {
            // Only a strictly wider display counts as landscape; a square one, or one whose size
            // query throws, stays portrait.
            if (display.getWidth() > display.getHeight()) {
                orientation = LANDSCAPE.toString().toLowerCase(Locale.US);
            }
        } catch (Exception e) {
        }

        return orientation;
    }

    public static String getScreenRotationSide(Context context) {

        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        String rotation;
        String orientation = getScreenOrientation(context);

        int rotationConstant;

        try {
            // If getRotation throws, the older getOrientation value is used in its place.
            rotationConstant = display.getRotation();
        } catch (Exception e) {
            rotationConstant = display.getOrientation();
        }

        // ROTATION_0, ROTATION_180 and any value outside the four constants all yield straight.
        switch (rotationConstant) {
            case Surface.ROTATION_0:
            default:
                rotation = STRAIGHT;
                break;
            case Surface.ROTATION_180:
                rotation = STRAIGHT;
                break;
            case Surface.ROTATION_90:
                // The side for 90 depends on shape: a landscape display reports left, a portrait
                // one reports right; 270 gives the opposite pairing.
                if (LANDSCAPE.toString().toLowerCase().equals(orientation))
                    rotation = LEFT;
                else
                    rotation = RIGHT;
                break;
            case Surface.ROTATION_270:
                if (LANDSCAPE.toString().toLowerCase().equals(orientation))
                    rotation = RIGHT;
                else
                    rotation = LEFT;
                break;
        }
        return rotation;
    }


}
