/*
 * Builds Android log tags by adding the prefix "UB." to a name or a class's simple name and
 * cutting the result to 23 characters; the other methods are aliases for tagFor.
 */
package in.ubee.private_;

/**
 * Log tags of the SDK's classes.
 */
public final class LogTags {

    private static final int MAX_TAG_LENGTH = 23;

    private LogTags() {
    }

    public static String tagFor(String name) {
        String tag = "UB." + name;
        // For example, "UB.LocationWatcher" (18 characters) is kept whole, while
        // "UB.MapsAuthorizationException" (29) becomes "UB.MapsAuthorizationExc".
        return tag.length() > MAX_TAG_LENGTH ? tag.substring(0, MAX_TAG_LENGTH) : tag;
    }

    public static String tagFor(Class<?> cls) {
        return tagFor(cls.getSimpleName());
    }

    public static String forClass(Class<?> cls) {
        return tagFor(cls);
    }

    public static String tag(Class<?> cls) {
        return tagFor(cls);
    }

    public static String tag(String name) {
        return tagFor(name);
    }

    public static String tagOf(Class<?> cls) {
        return tagFor(cls);
    }
}
