package in.ubee.private_;

import java.util.Map;

/**
 * The orientation an MRAID ad asks for with setOrientationProperties.
 */
public class OrientationProperties {

    public static OrientationProperties fromMap(Map<String, Object> params) {
        throw new UnsupportedOperationException("[ubee-fullscreen]");
    }
}
