/*
 * Maps the MRAID close-position strings to Android gravity flags for placing the close region of a
 * resized ad; toString gives back the string form.
 */
package in.ubee.private_;

import android.view.Gravity;

/**
 * Where a resized MRAID ad puts its close region.
 */
public enum ClosePosition {
    /**
     * Each constant pairs the string the ad sends with a combined vertical and horizontal gravity.
     */
    TOP_LEFT("top-left", Gravity.TOP | Gravity.LEFT),
    TOP_CENTER("top-center", Gravity.TOP | Gravity.CENTER_HORIZONTAL),
    TOP_RIGHT("top-right", Gravity.TOP | Gravity.RIGHT),
    CENTER("center", Gravity.CENTER),
    BOTTOM_LEFT("bottom-left", Gravity.BOTTOM | Gravity.LEFT),
    BOTTOM_CENTER("bottom-center", Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL),
    BOTTOM_RIGHT("bottom-right", Gravity.BOTTOM | Gravity.RIGHT);

    private final String value;
    private final int gravity;

    ClosePosition(String value, int gravity) {
        this.value = value;
        this.gravity = gravity;
    }

    /**
     * @return where the close region goes in the ad's layout
     */
    public int getGravity() {
        return gravity;
    }

    /**
     * @return the position with that value, or defaultPosition for null or any other value
     */
    public static ClosePosition fromValue(String value, ClosePosition defaultPosition) {
        for (ClosePosition position : values()) {
            // Calling equals on the constant's value means a null input never throws and just
            // falls through. Matching is exact and case-sensitive, so "Top-Left" returns
            // defaultPosition.
            if (position.value.equals(value)) {
                return position;
            }
        }
        return defaultPosition;
    }

    @Override
    public String toString() {
        return value;
    }
}
