/*
 * A RetailException subtype carrying the caller's message, for a retail that cannot be found.
 */
package in.ubee.api.exception;

/**
 * The requested retail does not exist.
 */
public class RetailNotFoundException extends RetailException {

    private static final long serialVersionUID = -8032717532930112704L;

    public RetailNotFoundException(String detailMessage) {
        super(detailMessage);
    }
}
