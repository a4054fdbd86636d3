/*
 * Static helpers that read the device's ANDROID_ID and ask the package manager whether any
 * activity handles a VIEW intent for a URL.
 */
package in.ubee.api.profile;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * The device id, and whether a URL can be opened on this device.
 */
public final class IntentResolver {

    private IntentResolver() {
    }

    /**
     * @return the device's ANDROID_ID, or an empty string when there is none
     */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * @return whether some app on the device opens the URL
     */
    public static boolean canResolve(Context context, String url) {
        // A null or empty URL is answered false before Uri.parse or the package manager is asked.
        if (url == null || url.length() == 0) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // resolveActivity only looks up a match and launches nothing; it gives null when no
        // activity fits.
        return intent.resolveActivity(context.getPackageManager()) != null;
    }
}
