/*
 * Converts loosely typed MRAID command parameters into strings, booleans and integers, giving null
 * or a caller's default instead of throwing on bad input.
 */
package in.ubee.private_;

/**
 * Reads the parameters of an MRAID command.
 */
public final class ParamParser {

    private ParamParser() {
    }

    /**
     * @return the value as text, or null when absent
     */
    public static String parseString(Object value) {
        return value == null ? null : value.toString();
    }

    /**
     * @return true or false for the texts "true" and "false" (case ignored), else defaultValue
     */
    public static boolean parseBoolean(Object value, boolean defaultValue) {
        // Null becomes "", which matches neither word. For example, " TRUE " gives true, while
        // "yes" or "1" give the default.
        String text = value == null ? "" : value.toString().trim();
        if ("true".equalsIgnoreCase(text)) {
            return true;
        } else if ("false".equalsIgnoreCase(text)) {
            return false;
        }
        return defaultValue;
    }

    /**
     * @return the value as an Integer, or null when absent or not a number
     */
    public static Integer parseInteger(Object value) {
        if (value instanceof Number) {
            // Numbers are cut toward zero, so 2.9 gives 2; a value outside the int range wraps as
            // intValue does.
            return ((Number) value).intValue();
        }
        try {
            // Text is trimmed first, so " 42 " gives 42, while "4.2" or "abc" throw
            // NumberFormatException and give null.
            return value == null ? null : Integer.valueOf(value.toString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
