package in.ubee.api.ads.mraid;

import android.support.annotation.NonNull;

import in.ubee.api.ads.core.AdContentView;
import in.ubee.api.ads.core.AdViewController;
import in.ubee.api.models.AdModel;

/**
 * Shows an MRAID display ad in its AdContentView through an MraidBridge.
 */
public class MraidController extends AdViewController<AdModel> {

    public MraidController(AdContentView view) {
        super(view);
    }

    @Override
    protected void onLoad(@NonNull AdContentView view, @NonNull AdModel ad) {
        throw new UnsupportedOperationException("[ubee-fullscreen]");
    }
}
