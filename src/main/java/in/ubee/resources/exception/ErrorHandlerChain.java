/*
 * Holds an ordered list of ErrorHandlers and maps a server error code onto the first one that
 * claims it, falling back to a generic exception.
 */
package in.ubee.resources.exception;

import java.util.ArrayList;
import java.util.List;

/**
 * The error handlers of one API, asked in the order they were added.
 */
public class ErrorHandlerChain {

    private final List<ErrorHandler> handlers = new ArrayList<ErrorHandler>();

    public ErrorHandlerChain add(ErrorHandler handler) {
        handlers.add(handler);
        return this;
    }

    /**
     * Throws the exception for a server error code: the first handler that claims the code's
     * top-level part handles the full code; a code no handler claims gives a plain UbeeException.
     */
    public void handle(String code) throws UbeeException {
        if (code == null) {
            throw new UbeeException("Unknown server error");
        }
        int dot = code.indexOf('.');
        // E.g. "advertisement.no_ad_available" gives "advertisement"; a code without a dot is used
        // whole.
        String topLevel = dot < 0 ? code : code.substring(0, dot);
        for (ErrorHandler handler : handlers) {
            if (handler.shouldHandler(topLevel)) {
                handler.handle(code);
            }
        }
        // Reached when no handler claims the code, or when a claiming handler returns instead of
        // throwing.
        throw new UbeeException("Server error: " + code);
    }
}
