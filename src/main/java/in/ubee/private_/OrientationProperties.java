/*
 * Parses the orientation parameters of an MRAID setOrientationProperties command into an immutable
 * value and turns them into the orientation the showing activity should request. fromMap fills in
 * defaults and rejects unknown values before any object is built.
 */
package in.ubee.private_;

import android.content.pm.ActivityInfo;

import in.ubee.api.exception.MraidException;

import java.util.Map;

/**
 * The orientation an MRAID ad asks for with setOrientationProperties: allowOrientationChange
 * (default true) and forceOrientation "portrait", "landscape" or "none" (the default).
 */
public class OrientationProperties {

    private final boolean allowOrientationChange;
    private final String forceOrientation;

    private OrientationProperties(boolean allowOrientationChange, String forceOrientation) {
        this.allowOrientationChange = allowOrientationChange;
        this.forceOrientation = forceOrientation;
    }

    public static OrientationProperties fromMap(Map<String, Object> params) throws MraidException {
        // A missing value, or text other than "true" or "false", gives true.
        boolean allow = ParamParser.parseBoolean(params.get("allowOrientationChange"), true);
        String force = ParamParser.parseString(params.get("forceOrientation"));
        // A missing forceOrientation means "none", which lets allowOrientationChange decide.
        if (force == null) {
            force = "none";
        }
        // Values are matched exactly and with case, so "Portrait" is rejected with an
        // MraidException.
        if (!force.equals("portrait") && !force.equals("landscape") && !force.equals("none")) {
            throw new MraidException("Invalid forceOrientation: " + force);
        }
        return new OrientationProperties(allow, force);
    }

    /**
     * @param currentOrientation the orientation the screen has now (1 portrait, 2 landscape)
     * @return the ActivityInfo.SCREEN_ORIENTATION_* value the showing activity should request: the
     * forced one, else unspecified when the ad allows changes, else the current one locked
     */
    public int toRequestedOrientation(int currentOrientation) {
        if (forceOrientation.equals("portrait")) {
            return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        } else if (forceOrientation.equals("landscape")) {
            return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        } else if (allowOrientationChange) {
            return ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        }
        // Reached only when nothing is forced and changes are not allowed. For example, current 2
        // gives landscape; any value other than 2, such as 1 or 0, gives portrait.
        return currentOrientation == 2 ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }
}
