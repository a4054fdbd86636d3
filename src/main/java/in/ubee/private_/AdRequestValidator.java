package in.ubee.private_;

import in.ubee.api.ads.AdView;
import in.ubee.api.exception.AdvertisementRequestException;

/**
 * Checks that an AdView can request an ad.
 */
public final class AdRequestValidator {

    private AdRequestValidator() {
    }

    public static void validate(AdView adView) throws AdvertisementRequestException {
        throw new UnsupportedOperationException("[ubee-banner]");
    }
}
