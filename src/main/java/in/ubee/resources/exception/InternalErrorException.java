/*
 * Marks an SDK-internal failure; UbeeException.isUnhandledError treats it as unhandled even though
 * it is a UbeeException, so it gets reported.
 */
package in.ubee.resources.exception;

/**
 * An error inside the SDK (not the request's or the server's fault); it is reported.
 */
public class InternalErrorException extends UbeeException {

    private static final long serialVersionUID = 6712038812553921077L;

    public InternalErrorException(String detailMessage) {
        super(detailMessage);
    }

    public InternalErrorException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
