package in.ubee.private_;

/**
 * Where a resized MRAID ad puts its close region.
 */
public enum ClosePosition {
    TOP_LEFT("top-left"),
    TOP_CENTER("top-center"),
    TOP_RIGHT("top-right"),
    CENTER("center"),
    BOTTOM_LEFT("bottom-left"),
    BOTTOM_CENTER("bottom-center"),
    BOTTOM_RIGHT("bottom-right");

    private final String value;

    ClosePosition(String value) {
        this.value = value;
    }

    /**
     * @return the position with that value, or defaultPosition for null or any other value
     */
    public static ClosePosition fromValue(String value, ClosePosition defaultPosition) {
        for (ClosePosition position : values()) {
            if (position.value.equals(value)) {
                return position;
            }
        }
        return defaultPosition;
    }

    @Override
    public String toString() {
        return value;
    }
}
