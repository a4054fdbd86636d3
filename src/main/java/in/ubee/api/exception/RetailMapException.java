/*
 * Defines the retail map exception and its ErrorHandler, which claims the retail_map code and maps
 * specific map error codes to exception types.
 */
package in.ubee.api.exception;

import in.ubee.resources.exception.ErrorHandler;
import in.ubee.resources.exception.UbeeException;

/**
 * Exception raised for retail map related requests.
 * 
 */
public class RetailMapException extends UbeeAPIException {


    private static final long serialVersionUID = 7831428233871175099L;
    
    protected static final String RETAIL_MAP = "retail_map";
    protected static final String RETAIL_MAP_NOT_FOUND_ERROR = "retail_map.not_found";
    protected static final String RETAIL_MAP_VETORIAL_IMAGE_FOUND_ERROR = "retail_map.vectorial_image_not_found";
    
    /**
     * Error handler for retail map requests
     */
    public static final ErrorHandler ERROR_HANDLER = new ErrorHandler() {
        @Override
        public void handle(String error) throws UbeeException{
                // retail_map.not_found gives RetailMapNotFoundException,
                // retail_map.vectorial_image_not_found gives RetailMapImageNotFoundException, and
                // any other code gives a RetailMapException with an empty message. Every branch
                // throws, and a null code makes the switch throw NullPointerException.
                switch (error) {
                    case RETAIL_MAP_NOT_FOUND_ERROR : throw new RetailMapNotFoundException("Retail map not found");
                    case RETAIL_MAP_VETORIAL_IMAGE_FOUND_ERROR : throw new RetailMapImageNotFoundException("RetailMap image not found");
                    default : throw new RetailMapException("");
                }          
            
        }
        
        @Override
        public boolean shouldHandler(String error) {
            // Only the exact code retail_map is accepted; a null code throws NullPointerException
            // from equals.
            return error.equals(RETAIL_MAP);
        }
    };

    /**
     * RetailMapException constructor
     * @param detailMessage
     */
    public RetailMapException(String detailMessage) {
        super(detailMessage);
    }

    /**
     * RetailMapException constructor
     * @param detailMessage
     * @param e
     */
    public RetailMapException(String detailMessage, Exception e) {
        super(detailMessage, e);
    }
}
