/*
 * Normalizes any Throwable into UbeeAPIException, so listener callbacks only ever see one failure
 * type.
 */
package in.ubee.api.exception.util;

import in.ubee.api.exception.UbeeAPIException;
import in.ubee.resources.exception.UbeeException;

/**
 * Turns any failure into the public exception type the listeners receive.
 */
public final class ExceptionMapping {

    private ExceptionMapping() {
    }

    /**
     * @return the UbeeAPIException itself, or a UbeeAPIException that carries the failure's
     * message and has it as its cause
     */
    public static UbeeAPIException parseException(Throwable t) {
        // Returned unchanged, so an exception that is already a UbeeAPIException is not wrapped a
        // second time.
        if (t instanceof UbeeAPIException) {
            return (UbeeAPIException) t;
        }
        return new UbeeAPIException(UbeeException.getFormattedMessage(t), t);
    }
}
