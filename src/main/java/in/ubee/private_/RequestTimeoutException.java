/*
 * Raised as a NetworkException when a request gets no answer in time, with or without the
 * underlying cause.
 */
package in.ubee.private_;

/**
 * A request that got no answer in time.
 */
public class RequestTimeoutException extends NetworkException {

    private static final long serialVersionUID = 2968530104713839722L;

    public RequestTimeoutException(String detailMessage) {
        super(detailMessage);
    }

    public RequestTimeoutException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
