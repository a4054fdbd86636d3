/*
 * Exception for MRAID container failures; the cause-only constructor reuses the cause's message,
 * so a null cause throws NullPointerException there.
 */
package in.ubee.api.exception;

import in.ubee.resources.exception.UbeeException;

/**
 * Exception raised from the MRAID container.
 * 
 */
public class MraidException extends UbeeException {
    
    public MraidException(String detailMessage) {
        super(detailMessage);
    }
    
    public MraidException(String detailMessage, Throwable cause) {
        super(detailMessage, cause);
    }
    
    public MraidException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
