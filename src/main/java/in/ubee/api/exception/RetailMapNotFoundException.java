/*
 * A RetailMapException subtype carrying the caller's message, for a retail map that cannot be
 * found.
 */
package in.ubee.api.exception;

/**
 * The requested retail map does not exist.
 */
public class RetailMapNotFoundException extends RetailMapException {

    private static final long serialVersionUID = 4286121987262400411L;

    public RetailMapNotFoundException(String detailMessage) {
        super(detailMessage);
    }
}
