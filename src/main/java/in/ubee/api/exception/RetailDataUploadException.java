/*
 * Defines the crowd fingerprint upload exception and its ErrorHandler, which accepts a single
 * error code and turns it into a thrown RetailDataUploadException.
 */
package in.ubee.api.exception;

import in.ubee.resources.exception.ErrorHandler;
import in.ubee.resources.exception.UbeeException;

/**
 * Exception raised for upload retail data related requests.
 * 
 */
public class RetailDataUploadException extends UbeeAPIException {

    private static final long serialVersionUID = -1710324745435941671L;

    protected static final String CROWD_FINGERPRINT = "crowd_fingerprint";
    protected static final String CROWD_FINGERPRINT_INVALILD = "crowd_fingerprint.invalid";
    protected static final String RETAIL_NOT_FOUND_ERROR = "missing_params.retail";

    /**
     * Error handler for these request responses
     */
    public static final ErrorHandler ERROR_HANDLER = new ErrorHandler() {
        @Override
        public void handle(String error) throws UbeeException{
            // Both branches throw RetailDataUploadException with the message Invalid data sent, so
            // every code, including crowd_fingerprint.invalid, ends the same way; a null code
            // throws NullPointerException from equals.
            if(error.equals(CROWD_FINGERPRINT_INVALILD)){
                throw new RetailDataUploadException("Invalid data sent");
            }else{
                throw new RetailDataUploadException("Invalid data sent");
            }
        }
        
        @Override
        public boolean shouldHandler(String error) {
            // Exact match on crowd_fingerprint alone; any other code, including
            // crowd_fingerprint.invalid, is declined.
            return error.equals(CROWD_FINGERPRINT);
        }
    };
    /**
     * RetailDataUploadException constructor
     * @param detailMessage
     */
    public RetailDataUploadException(String detailMessage) {
        super(detailMessage);
    }

    /**
     * RetailDataUploadException constructor
     * @param detailMessage
     * @param e
     */
    public RetailDataUploadException(String detailMessage, Exception e) {
        super(detailMessage, e);
    }
}
