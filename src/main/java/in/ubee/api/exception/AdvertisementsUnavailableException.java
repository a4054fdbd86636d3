/*
 * An AdvertisementException subtype whose message is always fixed, raised when a request gets no
 * ad back.
 */
package in.ubee.api.exception;

/**
 * The server had no ad for the request (no fill).
 */
public class AdvertisementsUnavailableException extends AdvertisementException {

    private static final long serialVersionUID = -2750937404196427581L;

    public AdvertisementsUnavailableException() {
        super("No advertisement available");
    }
}
