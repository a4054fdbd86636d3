package in.ubee.private_;

import android.content.Context;
import android.content.Intent;

/**
 * Builds the intents that open an ad's links.
 */
public final class IntentUtil {

    private IntentUtil() {
    }

    public static Intent createViewIntent(Context context, String url) {
        throw new UnsupportedOperationException("[ubee-geofence-notify]");
    }
}
