/*
 * Gives a short name to the emptiness check of Preconditions.
 */
package in.ubee.private_;

/**
 * String helpers.
 */
public final class StringUtil {

    private StringUtil() {
    }

    public static boolean isEmpty(String value) {
        return Preconditions.isEmpty(value);
    }
}
