/*
 * Reports a request that timed out or failed at the I/O level, as opposed to an error answer from
 * the server; it can carry the I/O exception as its cause.
 */
package in.ubee.private_;

import in.ubee.resources.exception.UbeeException;

/**
 * A request that could not reach the server or get its answer.
 */
public class NetworkException extends UbeeException {

    private static final long serialVersionUID = -1866231408845016390L;

    public NetworkException(String detailMessage) {
        super(detailMessage);
    }

    public NetworkException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
