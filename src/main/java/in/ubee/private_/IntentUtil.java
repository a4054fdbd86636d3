/*
 * Makes ACTION_VIEW intents for urls.
 */
package in.ubee.private_;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Builds the intents that open an ad's links.
 */
public final class IntentUtil {

    private IntentUtil() {
    }

    /** @return an intent that views the url; a new task when started from outside an activity. */
    public static Intent createViewIntent(Context context, String url) {
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
        // is not an activity, such as the application context.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }
}
