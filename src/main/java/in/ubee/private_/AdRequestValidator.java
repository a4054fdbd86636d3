/*
 * Rejects an AdView before its ad request by throwing AdvertisementRequestException at the first
 * failed check. The checks run in this order: a type is set, the type is display or native, and a
 * display type fits the screen width.
 */
package in.ubee.private_;

import in.ubee.api.ads.AdType;
import in.ubee.api.ads.AdView;
import in.ubee.api.exception.AdvertisementRequestException;
import in.ubee.api.models.Dimensions;

/**
 * Checks that an AdView can request an ad: it has a type, the type is one a view shows (display
 * or native), and a display ad is no wider than the screen.
 */
public final class AdRequestValidator {

    private AdRequestValidator() {
    }

    public static void validate(AdView adView) throws AdvertisementRequestException {
        AdType type = adView.getType();
        if (type == null) {
            throw new AdvertisementRequestException("Missing AdType. Set it with setType or the ubAdType attribute");
        }
        if (!type.isDisplay() && !type.isNative()) {
            throw new AdvertisementRequestException("AdType " + type.getValue() + " cannot be shown in an AdView");
        }
        Dimensions screen = OrientationUtils.getScreenDimensions(adView.getContext());
        // Only display types get the width check, using the width of the type the ad really takes
        // on this device. A native type passes once it is set.
        if (type.isDisplay() && type.getFunctionalAdType(adView.getContext()).getWidthDp() > screen.getWidth()) {
            throw new AdvertisementRequestException("AdType " + type.getValue() + " is wider than the screen");
        }
    }
}
