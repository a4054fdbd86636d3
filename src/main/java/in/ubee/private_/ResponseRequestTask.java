/*
 * Describes one server call to the request executor: the subclass supplies the request and the
 * parser, while the error handler chain given at construction is handed back unchanged through
 * getErrorHandlers.
 */
package in.ubee.private_;

import in.ubee.resources.exception.ErrorHandlerChain;

/**
 * One server request: builds it, parses the answer; the error handlers map the server's error
 * codes to exceptions.
 */
public abstract class ResponseRequestTask<T> {

    private final ErrorHandlerChain errorHandlers;

    public ResponseRequestTask(ErrorHandlerChain errorHandlers) {
        this.errorHandlers = errorHandlers;
    }

    public abstract HttpRequest buildRequest() throws Throwable;

    public abstract T parseResponse(byte[] data) throws Throwable;

    /**
     * @return the authenticator that gets the request its token, or null for none
     */
    public Authenticator<?> getAuthenticator() {
        // The default asks for no authentication; tasks that need a token override this.
        return null;
    }

    public ErrorHandlerChain getErrorHandlers() {
        return errorHandlers;
    }
}
