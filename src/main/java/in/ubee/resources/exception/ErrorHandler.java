/*
 * Contract that ErrorHandlerChain drives: first a claim test on the top-level part, then a
 * throwing handle on the full code.
 */
package in.ubee.resources.exception;

/**
 * Turns a server error code into a typed exception. shouldHandler gets the top-level code (the
 * part before the first '.'); handle gets the full code and always throws.
 */
public interface ErrorHandler {

    void handle(String error) throws UbeeException;

    boolean shouldHandler(String error);
}
