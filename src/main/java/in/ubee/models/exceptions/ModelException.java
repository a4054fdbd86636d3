/*
 * The model-level UbeeException, extended by InvalidMappingException. Both constructors hand the
 * message, and optionally the cause, straight to UbeeException.
 */
package in.ubee.models.exceptions;

import in.ubee.resources.exception.UbeeException;

/**
 * Data that does not make a valid model.
 */
public class ModelException extends UbeeException {

    private static final long serialVersionUID = 2188946103962553620L;

    public ModelException(String detailMessage) {
        super(detailMessage);
    }

    public ModelException(String detailMessage, Exception e) {
        super(detailMessage, e);
    }
}
