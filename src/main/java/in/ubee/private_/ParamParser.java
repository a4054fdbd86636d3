package in.ubee.private_;

/**
 * Reads the parameters of an MRAID command.
 */
public final class ParamParser {

    private ParamParser() {
    }

    public static String parseString(Object value) {
        throw new UnsupportedOperationException("[ubee-fullscreen]");
    }

    public static boolean parseBoolean(Object value, boolean defaultValue) {
        throw new UnsupportedOperationException("[ubee-fullscreen]");
    }

    /**
     * @return the value as an Integer, or null when absent or not a number
     */
    public static Integer parseInteger(Object value) {
        throw new UnsupportedOperationException("[ubee-fullscreen]");
    }
}
