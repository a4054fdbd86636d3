/*
 * Holds the screen size, the largest size, the current position and the default position of an ad
 * as rectangles.
 */
package in.ubee.private_;

import android.graphics.Rect;

/**
 * The screen and ad geometry told to an MRAID ad.
 */
public class ScreenState {

    private final Rect screenSize;
    private final Rect maxSize;
    private final Rect currentPosition;
    private final Rect defaultPosition;

    public ScreenState(Rect screenSize, Rect maxSize, Rect currentPosition, Rect defaultPosition) {
        // The given Rect objects themselves are stored, not copies, so later changes to them show
        // through these getters.
        this.screenSize = screenSize;
        this.maxSize = maxSize;
        this.currentPosition = currentPosition;
        this.defaultPosition = defaultPosition;
    }

    public Rect getScreenSize() {
        return screenSize;
    }

    public Rect getMaxSize() {
        return maxSize;
    }

    public Rect getCurrentPosition() {
        return currentPosition;
    }

    public Rect getDefaultPosition() {
        return defaultPosition;
    }
}
