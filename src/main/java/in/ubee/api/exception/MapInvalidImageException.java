/*
 * Model exception for an unusable map image; both constructors hand the message, and any cause,
 * unchanged to ModelException.
 */
package in.ubee.api.exception;

import in.ubee.models.exceptions.ModelException;

public class MapInvalidImageException extends ModelException {

    private static final long serialVersionUID = -5522034854584099318L;
    
    public MapInvalidImageException(String detailMessage) {
        super(detailMessage);
    }
    
    public MapInvalidImageException(String detailMessage, Exception e) {
        super(detailMessage, e);
    }
    
}
