package in.ubee.private_;

import android.support.annotation.NonNull;

import in.ubee.api.ads.core.AdContentView;
import in.ubee.api.ads.core.AdViewController;
import in.ubee.api.models.AdModel;

/**
 * Shows a plain HTML display ad in its AdContentView.
 */
public class DisplayController extends AdViewController<AdModel> {

    public DisplayController(AdContentView view) {
        super(view);
    }

    @Override
    protected void onLoad(@NonNull AdContentView view, @NonNull AdModel ad) {
        throw new UnsupportedOperationException("[ubee-banner]");
    }
}
