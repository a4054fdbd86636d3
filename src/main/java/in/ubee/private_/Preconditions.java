/*
 * Static helpers for empty checks on strings and collections, and argument checks that throw on
 * bad values and otherwise return the value, so they can be used inline.
 */
package in.ubee.private_;

import java.util.Collection;

/**
 * Argument checks.
 */
public final class Preconditions {

    private Preconditions() {
    }

    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }

    public static boolean isEmpty(Collection<?> values) {
        return values == null || values.isEmpty();
    }

    public static boolean isNullOrEmpty(Collection<?> values) {
        return isEmpty(values);
    }

    public static <T> T checkNotNull(T value, String name) {
        if (value == null) {
            // The message names the argument, for example "url must not be null" for the name
            // "url".
            throw new NullPointerException(name + " must not be null");
        }
        return value;
    }

    public static String checkNotEmpty(String value, String name) {
        if (isEmpty(value)) {
            throw new IllegalArgumentException(name + " must not be empty");
        }
        return value;
    }
}
