package in.ubee.api.exception;

import in.ubee.resources.exception.UbeeException;

/**
 * Base UbeeException.
 * subclasses exist for more specific type of exception
 * 
 */
public class UbeeAPIException extends UbeeException {
    
    /**
     * Base for the API exceptions here whose ERROR_HANDLERs turn server error codes into
     * exceptions. GeofenceException and MraidException extend UbeeException instead.
     */
    private static final long serialVersionUID = 379313514765849112L;

    public UbeeAPIException() {
        super();
    }

    /**
     * 
     * @param msg
     */
    public UbeeAPIException(String msg) {
        super(msg);
    }

    /**
     * 
     * @param detailMessage
     * @param throwable
     */
    public UbeeAPIException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

}
