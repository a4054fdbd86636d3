/*
 * A shared ErrorHandler that turns the error strings every API can return into exceptions.
 */
package in.ubee.private_;

import in.ubee.resources.exception.ErrorHandler;
import in.ubee.resources.exception.InternalErrorException;
import in.ubee.resources.exception.UbeeException;

/**
 * The error codes every API shares: refused credentials and server failures.
 */
public final class CommonErrorHandler {

    static final String UNAUTHORIZED = "unauthorized";
    static final String INTERNAL_ERROR = "internal_error";

    public static final ErrorHandler INSTANCE = new ErrorHandler() {
        @Override
        public void handle(String error) throws UbeeException {
            // Any error string starting with the unauthorized code becomes UnauthorizedException.
            // Every other string becomes InternalErrorException, so handle always throws.
            if (error.startsWith(UNAUTHORIZED)) {
                throw new UnauthorizedException("Unauthorized: " + error);
            }
            throw new InternalErrorException("Server error: " + error);
        }

        @Override
        public boolean shouldHandler(String error) {
            // Only exact matches of the two codes are claimed.
            return error.equals(UNAUTHORIZED) || error.equals(INTERNAL_ERROR);
        }
    };

    private CommonErrorHandler() {
    }
}
