package in.ubee.private_;

import android.content.Context;

import in.ubee.api.ads.core.ClickTarget;
import in.ubee.api.models.Ad2;

/**
 * What a click on an ad opens: the target's deeplink or landing page.
 */
public class ClickAction {

    private final Ad2 ad;
    private final ClickTarget clickTarget;

    public ClickAction(Ad2 ad, ClickTarget clickTarget) {
        this.ad = ad;
        this.clickTarget = clickTarget;
    }

    public boolean isAvailable(Context context) {
        throw new UnsupportedOperationException("[ubee-fullscreen]");
    }
}
