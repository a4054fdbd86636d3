/*
 * Reads the display's size, density and orientation from the given context's resources, with no
 * state kept between calls.
 */
package in.ubee.private_;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

import in.ubee.api.models.Dimensions;

/**
 * Screen size, density and orientation.
 */
public final class OrientationUtils {

    private OrientationUtils() {
    }

    /**
     * @return the display size in pixels
     */
    public static Dimensions getDisplayDimensions(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Dimensions(metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * @return the display size in dp
     */
    public static Dimensions getScreenDimensions(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Pixels divided by density: a 1080 × 1920 px display at density 3.0 gives 360 × 640 dp.
        return new Dimensions(metrics.widthPixels / metrics.density, metrics.heightPixels / metrics.density);
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * @return Configuration.ORIENTATION_PORTRAIT (1) or ORIENTATION_LANDSCAPE (2)
     */
    public static int getOrientation(Context context) {
        return context.getResources().getConfiguration().orientation;
    }

    /**
     * Orientations other than portrait and landscape, such as undefined, give false.
     */
    public static boolean isSupportedOrientation(Context context) {
        int orientation = getOrientation(context);
        return orientation == Configuration.ORIENTATION_PORTRAIT || orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
