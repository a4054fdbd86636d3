/*
 * Lists the MRAID commands an ad can send, each with its wire name and whether it may run only
 * after the user touches the ad. Incoming names map to a constant through fromName, and any
 * unknown name becomes UNSPECIFIED.
 */
package in.ubee.private_;

/**
 * The commands an MRAID ad sends as mraid://&lt;command&gt;?&lt;params&gt;; toString is the command's
 * name.
 */
public enum MraidCommand {
    CLOSE("close", false),
    RESIZE("resize", false),
    EXPAND("expand", true),
    USE_CUSTOM_CLOSE("usecustomclose", false),
    OPEN("open", true),
    SET_ORIENTATION_PROPERTIES("setOrientationProperties", false),
    PLAY_VIDEO("playVideo", true),
    STORE_PICTURE("storePicture", true),
    CREATE_CALENDAR_EVENT("createCalendarEvent", true),
    UNSPECIFIED("unspecified", false);

    private final String name;
    private final boolean userGestureRequired;

    MraidCommand(String name, boolean userGestureRequired) {
        this.name = name;
        this.userGestureRequired = userGestureRequired;
    }

    /**
     * @return the command of that name (case ignored), UNSPECIFIED for any other name
     */
    public static MraidCommand fromName(String name) {
        // The loop compares wire names, not constant names, so "usecustomclose" and
        // "UseCustomClose" both give USE_CUSTOM_CLOSE. A null name matches nothing and gives
        // UNSPECIFIED.
        for (MraidCommand command : values()) {
            if (command.name.equalsIgnoreCase(name)) {
                return command;
            }
        }
        return UNSPECIFIED;
    }

    /**
     * True for expand, open, playVideo, storePicture and createCalendarEvent: the commands that
     * open something or write to the device.
     */
    public boolean requiresUserGesture() {
        return userGestureRequired;
    }

    @Override
    public String toString() {
        return name;
    }
}
