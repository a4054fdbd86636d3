/*
 * Geofence request exception that extends UbeeException directly, so catching UbeeAPIException
 * misses it; each constructor passes its arguments straight to the superclass.
 */
package in.ubee.api.exception;

import in.ubee.resources.exception.UbeeException;

/**
 * Exception raised for geofence related requests.
 * 
 */
public class GeofenceException extends UbeeException{

    public GeofenceException() {
        super();
    }
    
    public GeofenceException(String msg) {
        super(msg);
    }

    public GeofenceException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
