/*
 * An AdvertisementException subtype that carries the caller's message describing why the ad
 * request was rejected.
 */
package in.ubee.api.exception;

/**
 * An invalid ad request.
 */
public class AdvertisementRequestException extends AdvertisementException {

    private static final long serialVersionUID = 5533601927846513311L;

    public AdvertisementRequestException(String detailMessage) {
        super(detailMessage);
    }
}
