/*
 * Defines the retail request exception and its ErrorHandler, which claims the retail code and
 * throws a retail exception for every code handed to it.
 */
package in.ubee.api.exception;

import in.ubee.resources.exception.ErrorHandler;
import in.ubee.resources.exception.UbeeException;

/**
 * Exception raised for retail related requests.
 * 
 */
public class RetailException extends UbeeAPIException {


    private static final long serialVersionUID = 7831428233871175099L;
    
    protected static final String RETAIL = "retail";
    protected static final String RETAIL_NOT_FOUND_ERROR = "retail.not_found";
    
    /**
     * Error handler for retail requests
     */
    public static final ErrorHandler ERROR_HANDLER = new ErrorHandler() {
        @Override
        public void handle(String error) throws UbeeException {
            // retail.not_found becomes RetailNotFoundException and any other code a plain
            // RetailException; both carry an empty message, so the code itself is not kept in the
            // exception.
            if (error.equals(RETAIL_NOT_FOUND_ERROR)) {
                throw new RetailNotFoundException("");
            } else {
                throw new RetailException("");
            }
        }
        
        @Override
        public boolean shouldHandler(String error) {
            // Accepts only the exact code retail; retail.not_found does not match here.
            return error.equals(RETAIL);
        }
    };

    /**
     * RetailException constructor
     * @param detailMessage
     */
    public RetailException(String detailMessage) {
        super(detailMessage);
    }

    /**
     * RetailException constructor
     * @param detailMessage
     * @param e
     */
    public RetailException(String detailMessage, Exception e) {
        super(detailMessage, e);
    }
}
