/*
 * Defines the ads request exception and the ErrorHandler that turns ads error codes from a
 * response into thrown exceptions. shouldHandler picks the codes this handler accepts, and handle
 * maps a code to the exception type it throws.
 */
package in.ubee.api.exception;

import in.ubee.resources.exception.ErrorHandler;
import in.ubee.resources.exception.UbeeException;

/**
 * Exception raised for advertisement related requests.
 * 
 */
public class AdvertisementException extends UbeeAPIException {


    private static final long serialVersionUID = 841726579282987656L;
    protected static final String ADVERTISEMENT = "advertisement";
    protected static final String ADVERTISEMENT_CLICK_TOKEN = "adv_clk_token";
    protected static final String ADVERTISEMENT_IMAGE_TOKEN = "adv_img_view_token";
    protected static final String ADVERTISEMENT_UNAVAILABLE = "advertisement.no_ad_available";
    protected static final String AVERTISEMENT_INVALID_APP = "advertisement.invalid_app";
    protected static final String AVERTISEMENT_INVALID_AD_TYPE = "advertisement.invalid_style_type";
    
    
    /**
     * Error handler for advertisement requests
     */
    public static final ErrorHandler ERROR_HANDLER = new ErrorHandler() {
        @Override
        public void handle(String error) throws UbeeException{
                // Every branch throws, so handle never returns normally. A code with no case, such
                // as advertisement.timeout, becomes an AdvertisementException with the message
                // Advertisement request error: advertisement.timeout. A null code makes the string
                // switch throw NullPointerException.
                switch (error) {
                    case ADVERTISEMENT_UNAVAILABLE : throw new AdvertisementsUnavailableException();
                    case AVERTISEMENT_INVALID_AD_TYPE : throw new AdvertisementRequestException("Invalid AdType requested");
                    case AVERTISEMENT_INVALID_APP : throw new AdvertisementException("Invalid application");
                    default : throw new AdvertisementException("Advertisement request error: " + error);
                }          
            
        }
        
        @Override
        public boolean shouldHandler(String error) {
            // Exact, case-sensitive matches on these three codes only; a null code throws
            // NullPointerException from equals.
            return error.equals(ADVERTISEMENT) || error.equals(ADVERTISEMENT_IMAGE_TOKEN) || error.equals(ADVERTISEMENT_CLICK_TOKEN);
        }
    };
    
    /**
     * AdvertisementException constructor
     * @param detailMessage
     */
    public AdvertisementException(String detailMessage) {
        super(detailMessage);
    }
    
    /**
     * AdvertisementException constructor
     * @param detailMessage
     * @param e
     */
    public AdvertisementException(String detailMessage, Exception e) {
        super(detailMessage, e);
    }
}
