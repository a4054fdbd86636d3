package in.ubee.api.ads;

import android.content.Context;
import android.content.res.Configuration;

import in.ubee.api.models.Dimensions;
import in.ubee.models.exceptions.InvalidMappingException;
import in.ubee.private_.OrientationUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class contains all possible types of ad.
 * 
 * <p>
 * 	This class has various utility methods to infer most suitable ad type based on provided bounds.
 *
 */

public enum AdType {
	
	// Native
	
	NATIVE_LARGE("native_large_list", -1, -1),
	NATIVE_SMALL("native_small_list", -1, -1),
	NATIVE_OFFER("native_offer_list", -1, -1),
	
	// Display
	
	DISPLAY_BANNER_SMALL("display_small", 320, 50),
	DISPLAY_BANNER_SMALL_LANDSCAPE("display_small_landscape", 480, 32),
	DISPLAY_BANNER_FULL_IAB("display_full_iab", 468, 60),
	DISPLAY_BANNER_LARGE("display_large", 320, 100),
	DISPLAY_BANNER_TABLET("display_tablet", 728, 90),
	DISPLAY_BANNER_MEDIUM_RECTANGLE("display_medium_rectangle_iab", 300, 250),
	DISPLAY_FULLSCREEN("display_full_screen", 320, 480),
	DISPLAY_FULLSCREEN_LANDSCAPE("display_full_screen_landscape", 480, 320),
	DISPLAY_FULLSCREEN_TABLET("display_full_screen_tablet", 768, 1024),
	DISPLAY_FULLSCREEN_TABLET_LANDSCAPE("display_full_screen_landscape_tablet", 1024, 768),
	DISPLAY_TILE("display_tile", 240, 240),
	/**
	 * Has no fixed size of its own. getFunctionalAdType picks a concrete banner in its place.
	 */
	SMART_BANNER("smart_banner", -1, -2),
	
	// Notification Ad
	
	NOTIFICATION("notification_small", -1, -1);
	
	/**
	 * Fraction of screen height a smart banner must stay under. An 800-tall screen allows heights
	 * below 120.
	 */
	private static final float SMART_BANNER_HEIGHT_THRESHOLD = 0.15f;
	
	private int width;
	private int height;
	private String value;
	
	AdType(String value, int width, int height) {
		this.value = value;
		this.width = width;
		this.height = height;
	}
	
	/**
	 * Overload used by getBySize, not an override of Object.equals.
	 */
	private boolean equals(int width, int height) {
		return (getWidthDp() == width && getHeightDp() == height);
	}
	
	private boolean equals(String type) {
		return getValue().equals(type);
	}
	
	public static AdType fromJSON(JSONObject json) throws InvalidMappingException {
		AdType returnValue = null;
		// optString gives an empty string for a missing key, which matches no value, so the result
		// is then null.
		String value = json.optString("type");
		if(value != null) {
			returnValue = AdType.getByValue(value);
		}
		return returnValue;
	}
	
    /**
     * Maps numeric attribute codes to types. NOTIFICATION has no code, and any unlisted code gives
     * null.
     */
    public static AdType getByAttr(int value) {
    	AdType returnValue;
    	switch(value) {
    	case 0:
    		returnValue = AdType.SMART_BANNER;
    		break;
    	case 100:
    		returnValue = AdType.NATIVE_SMALL;
    		break;
    	case 101:
    		returnValue = AdType.NATIVE_LARGE;
    		break;
    	case 102:
    		returnValue = AdType.NATIVE_OFFER;
    		break;
    	case 200:
    		returnValue = AdType.DISPLAY_BANNER_SMALL;
    		break;
    	case 201:
    		returnValue = AdType.DISPLAY_BANNER_SMALL_LANDSCAPE;
    		break;
    	case 202:
    		returnValue = AdType.DISPLAY_BANNER_LARGE;
    		break;
    	case 203:
    		returnValue = AdType.DISPLAY_BANNER_FULL_IAB;
    		break;
    	case 204:
    		returnValue = AdType.DISPLAY_BANNER_MEDIUM_RECTANGLE;
    		break;
    	case 205:
    		returnValue = AdType.DISPLAY_BANNER_TABLET;
    		break;
    	case 206:
    		returnValue = AdType.DISPLAY_TILE;
    		break;
    	case 300:
    		returnValue = AdType.DISPLAY_FULLSCREEN;
    		break;
    	case 301:
    		returnValue = AdType.DISPLAY_FULLSCREEN_LANDSCAPE;
    		break;
    	case 302:
    		returnValue = AdType.DISPLAY_FULLSCREEN_TABLET;
    		break;
    	case 303:
    		returnValue = AdType.DISPLAY_FULLSCREEN_TABLET_LANDSCAPE;
    		break;
    	default:
    		returnValue = null;
    	}
    	return returnValue;
    }
    
    public static AdType getBySize(int widthDp, int heightDp) {
    	// Declaration order decides ties, so getBySize(-1, -1) returns NATIVE_LARGE, not
    	// NATIVE_SMALL or NOTIFICATION.
    	for(AdType type : AdType.values()) {
    		if(type.equals(widthDp, heightDp)) {
    			return type;
    		}
    	}
    	return null;
    }
    
    public static AdType getByValue(String value) {
    	// Null or unknown strings give null.
    	for(AdType type : AdType.values()) {
    		if(type.equals(value)) {
    			return type;
    		}
    	}
    	return null;
    }
    
    public static AdType getFullscreenType(Context context, int orientation) {
        // Any orientation other than portrait, including undefined, is handled as landscape.
        if(orientation == Configuration.ORIENTATION_PORTRAIT) {
        	if(isFullScreenAdFitToDisplay(context, DISPLAY_FULLSCREEN_TABLET)) {
        		return DISPLAY_FULLSCREEN_TABLET;
        	}
        	return DISPLAY_FULLSCREEN;
        }
        if(isFullScreenAdFitToDisplay(context, DISPLAY_FULLSCREEN_TABLET_LANDSCAPE)) {
        	return DISPLAY_FULLSCREEN_TABLET_LANDSCAPE;
        }
        return DISPLAY_FULLSCREEN_LANDSCAPE;
    }
    
    /**
     * Used to check whether a given banner ad can fit into a screen dimension. 
     * 
     * @param dimen Dimension of screen to fit in banner.
     * @param type The ad type of banner.
     */
	private static boolean isBannerFitToScreen(Dimensions dimen, AdType type) {
        // Width may equal the screen width, but height must be strictly below the rounded 15%
        // share. Dp sizes are compared directly against the given dimensions.
        return (type.getWidthDp() <= dimen.getWidth() && type.getHeightDp() 
        		< Math.round(SMART_BANNER_HEIGHT_THRESHOLD * dimen.getHeight()));
    }
	
	/**
	 * Checks whether a given fullscreen ad type is able to occupy full screen or not.
	 * @param type Fullscreen ad type
	 * @return {@link Boolean#TRUE} if fits, {@link Boolean#FALSE} otherwise.
	 */
	private static boolean isFullScreenAdFitToDisplay(Context context, AdType type) {
		Dimensions mDisplayDimension = OrientationUtils.getDisplayDimensions(context);
		// Pixel sizes are checked against the display dimensions, and both width and height must
		// fit.
		return (type.getWidthPx(context) <= mDisplayDimension.getWidth() && type.getHeightPx(context) <= mDisplayDimension.getHeight());
	}
    
    /**
     * Used to get the actual ad type that can accomodate a given Ad type. Particularly required for handling of Smart banners.
     * 
     * @param context Context of the current app.
     */
    public AdType getFunctionalAdType(Context context) {
        // Tries banners from widest to narrowest. For example, a 600 by 1000 screen skips 728x90
        // and takes 468x60, since 60 is below 150.
        if(this == AdType.SMART_BANNER) {
        	Dimensions mScreenDimension = OrientationUtils.getScreenDimensions(context);
        	if(AdType.isBannerFitToScreen(mScreenDimension, AdType.DISPLAY_BANNER_TABLET)) {
        		return AdType.DISPLAY_BANNER_TABLET;
        	}
        	if(AdType.isBannerFitToScreen(mScreenDimension, AdType.DISPLAY_BANNER_FULL_IAB)) {
        		return AdType.DISPLAY_BANNER_FULL_IAB;
        	}
        	if(AdType.isBannerFitToScreen(mScreenDimension, AdType.DISPLAY_BANNER_SMALL_LANDSCAPE)) {
        		return AdType.DISPLAY_BANNER_SMALL_LANDSCAPE;
        	}
        	// Fallback with no fit check, so it is returned even on screens too small for it.
        	return AdType.DISPLAY_BANNER_SMALL;
        }
        return this;
    }
    
    /**
	 * @return Height of this {@link AdType} in dips.
	 */
	public int getHeightDp() {
		return height;
	}
	
	/**
	 * This method can be used to get height of a particular {@link AdType} in pixels
	 * @param context Context of current app
	 * @return Height in pixels of a particular {@link AdType} for current device
	 */
	public int getHeightPx(Context context) {
		// The cast truncates, so 90 dp at density 1.33 gives 119 px. A size of -1 gives a negative
		// pixel value.
		return (int) (height * OrientationUtils.getDensity(context));
	}
	
	/**
	 * @return String identifier of a particular ad type
	 */
	public String getValue() {
		return value;
	}
	
	/**
	 * @return Width of the {@link AdType} in Dips.
	 */
	public int getWidthDp() {
		return width;
	}
	
	/**
	 * This method can be used to get width in pixels of {@link AdType}
	 * @param context Context of current app
	 * @return Width in pixels of {@link AdType} for current device
	 */
	public int getWidthPx(Context context) {
		return (int) (width * OrientationUtils.getDensity(context));
	}
	
	/**
	 * SMART_BANNER counts as display, while native and notification types do not.
	 */
	public boolean isDisplay() {
		switch(this) {
		case DISPLAY_BANNER_SMALL:
		case DISPLAY_BANNER_SMALL_LANDSCAPE:
		case DISPLAY_BANNER_FULL_IAB:
		case DISPLAY_BANNER_LARGE:
		case DISPLAY_BANNER_MEDIUM_RECTANGLE:
		case DISPLAY_BANNER_TABLET:
		case DISPLAY_FULLSCREEN:
		case DISPLAY_FULLSCREEN_LANDSCAPE:
		case DISPLAY_FULLSCREEN_TABLET:
		case DISPLAY_FULLSCREEN_TABLET_LANDSCAPE:
		case DISPLAY_TILE:
		case SMART_BANNER:
			return true;
		default:
			return false;
		}
	}
	
	public boolean isFullScreen() {
		switch(this) {
		case DISPLAY_FULLSCREEN:
		case DISPLAY_FULLSCREEN_LANDSCAPE:
		case DISPLAY_FULLSCREEN_TABLET:
		case DISPLAY_FULLSCREEN_TABLET_LANDSCAPE:
			return true;
		default:
			return false;
		}
	}
	
	/**
	 * @return Boolean value indicating whether this {@link AdType} represents a native advertisement
	 */
	public boolean isNative() {
		switch(this) {
		case NATIVE_LARGE:
		case NATIVE_OFFER:
		case NATIVE_SMALL:
			return true;
		default:
			return false;
		}
	}
	
	public boolean isNotification() {
		switch(this) {
		case NOTIFICATION:
			return true;
		default:
			return false;
		}
	}
	
	/**
	 * Writes into the given object and returns it. A new object is made only when null is passed.
	 */
	public JSONObject parseToJSON(JSONObject json) throws InvalidMappingException {
		if(json == null) {
			json = new JSONObject();
		}
		try {
			json.put("type", getValue());
		} catch(JSONException e) {
			InvalidMappingException ex = new InvalidMappingException("Invalid json mapping for advertisement type");
			ex.setStackTrace(e.getStackTrace());
			throw ex;
		}
		return json;
	}
	
	@Override
	public String toString() {
		// For example "display_small_320x50". This is not the value that getByValue expects.
		return value + "_" + getWidthDp() + "x" + getHeightDp();
	}
}
