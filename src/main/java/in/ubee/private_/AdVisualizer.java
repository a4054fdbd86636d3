package in.ubee.private_;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import in.ubee.api.models.Ad2;

/**
 * Registers the impression of one ad.
 */
public class AdVisualizer {

    private final Ad2 ad;

    public AdVisualizer(Ad2 ad) {
        this.ad = ad;
    }

    public void register(Context context) {
        throw new UnsupportedOperationException("[ubee-banner]");
    }

    public void attach(Activity activity) {
        throw new UnsupportedOperationException("[ubee-banner]");
    }

    public void restoreState(Bundle state) {
        throw new UnsupportedOperationException("[ubee-banner]");
    }

    public void saveState(Bundle state) {
        throw new UnsupportedOperationException("[ubee-banner]");
    }
}
