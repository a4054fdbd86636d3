/*
 * Tracks whether one ad's impression was counted, and sends its impression URL on the first
 * register call only. The flag lives in the instance and goes through a Bundle, so a re-created
 * screen does not count the ad again.
 */
package in.ubee.private_;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import in.ubee.api.ads.core.AdServiceRequests;
import in.ubee.api.models.AdData;
import in.ubee.resources.exception.UbeeException;

/**
 * Registers the impression of one ad: its impression URL is called once, however often the ad
 * is seen again; saveState and restoreState carry that across a re-created screen.
 */
public class AdVisualizer {

    private static final String REGISTERED = "registered";

    private final AdData ad;
    private boolean registered;

    public AdVisualizer(AdData ad) {
        this.ad = ad;
    }

    public void register(Context context) {
        // A null ad or an earlier registration makes this a no-op.
        if (registered || ad == null) {
            return;
        }
        // The flag is set before the request, so a failed request is only logged and never
        // retried.
        registered = true;
        Logger.debug("Impression of ad " + ad.getId());
        if (ad.getImpressionUrl() != null) {
            AdServiceRequests.registerUrl(context, ad.getImpressionUrl(), new ResultCallback<Void>() {
                @Override
                public void onFailure(UbeeException e) {
                    Logger.warn("Impression not registered: " + e.getFormattedMessage());
                }
            });
        }
    }

    /**
     * The ad is seen once its activity shows it.
     */
    public void attach(Activity activity) {
        register(activity);
    }

    public void restoreState(Bundle state) {
        if (state != null) {
            // A Bundle without the key keeps the current flag.
            registered = state.getBoolean(REGISTERED, registered);
        }
    }

    public void saveState(Bundle state) {
        state.putBoolean(REGISTERED, registered);
    }
}
