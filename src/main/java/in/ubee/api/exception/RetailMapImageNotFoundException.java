/*
 * A RetailMapException subtype carrying the caller's message, for a retail map that has no vector
 * image.
 */
package in.ubee.api.exception;

/**
 * The retail map has no vector image.
 */
public class RetailMapImageNotFoundException extends RetailMapException {

    private static final long serialVersionUID = -1197934170653839260L;

    public RetailMapImageNotFoundException(String detailMessage) {
        super(detailMessage);
    }
}
