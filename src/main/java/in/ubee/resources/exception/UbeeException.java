/*
 * Root checked exception of the SDK, with helpers that format any Throwable for logs and sort
 * failures into handled and unhandled ones.
 */
package in.ubee.resources.exception;

import in.ubee.private_.NetworkException;

/**
 * The base of the SDK's checked exceptions.
 */
public class UbeeException extends Exception {

    private static final long serialVersionUID = -3391215463927213470L;

    public UbeeException() {
        super();
    }

    public UbeeException(String detailMessage) {
        super(detailMessage);
    }

    public UbeeException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public String getFormattedMessage() {
        return getFormattedMessage(this);
    }

    /**
     * @return the exception's class name with its message, e.g. "RetailException: not found"
     */
    public static String getFormattedMessage(Throwable t) {
        if (t == null) {
            return "";
        }
        String message = t.getMessage();
        String name = t.getClass().getSimpleName();
        // A null or empty message leaves just the simple class name, so no trailing ": " appears.
        return message == null || message.length() == 0 ? name : name + ": " + message;
    }

    /**
     * @return true for an error the SDK did not expect (to be reported); false for the request
     * and server failures it handles (its own UbeeExceptions other than InternalErrorException,
     * and network failures)
     */
    public static boolean isUnhandledError(Throwable t) {
        // Checked first because InternalErrorException is itself a UbeeException and would
        // otherwise fall into the handled case below.
        if (t instanceof InternalErrorException) {
            return true;
        }
        // A null t passes none of these instanceof tests and so counts as unhandled.
        return !(t instanceof UbeeException) && !(t instanceof java.io.IOException)
                && !(t instanceof NetworkException);
    }
}
