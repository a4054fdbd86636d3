/*
 * Lists ad failure reasons with readable labels returned by toString, and maps exceptions to them
 * in fromThrowable.
 */
package in.ubee.api.ads;

import in.ubee.api.exception.AdvertisementRequestException;
import in.ubee.api.exception.AdvertisementsUnavailableException;
import in.ubee.private_.Logger;
import in.ubee.private_.NetworkException;
import in.ubee.private_.RequestTimeoutException;
import in.ubee.private_.UnauthorizedException;
import in.ubee.resources.exception.UbeeException;

public enum AdError {
    NO_FILL("No Fill"),
    REQUEST_INVALID("Request Invalid"),
    NETWORK_NOT_AVAILABLE("www.site.example"),
    UNAUTHORIZED("Unauthorized"),
    INTERNAL_ERROR("Internal Error"),
    TIMEOUT("Timeout"),
    GOOGLE_PLAY_SERVICES_NOT_FOUND("GooglePlayServices not found"),
    INVALID_SDK_VERSION("Android SDK version bellow 14");

    /**
     * Label returned by toString instead of the constant name.
     */
    private String value;

    AdError(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }

    /**
     * Checks exception types in a fixed order and takes the first match, so an exception matching
     * several checks gets the earliest one. Invalid requests, unauthorized calls and unmatched
     * throwables log a warning with the formatted message, and any unmatched type yields
     * INTERNAL_ERROR.
     */
    public static AdError fromThrowable(Throwable e) {
        AdError error;

        if (e instanceof RequestTimeoutException) {
            error = TIMEOUT;
        }
        else if (e instanceof AdvertisementRequestException) {
            Logger.warn(UbeeException.getFormattedMessage(e));
            error = REQUEST_INVALID;
        }
        else if (e instanceof NetworkException) {
            error = NETWORK_NOT_AVAILABLE;
        }
        else if (e instanceof AdvertisementsUnavailableException) {
            error = NO_FILL;
        }
        else if (e instanceof UnauthorizedException) {
            Logger.warn(UbeeException.getFormattedMessage(e));
            error = UNAUTHORIZED;
        }
        else {
            Logger.warn("AdRequest has failed with error: " + UbeeException.getFormattedMessage(e));
            error = INTERNAL_ERROR;
        }

        return error;
    }
}
