package in.ubee.private_;

/**
 * Prepares an ad's HTML for its web view.
 */
public final class HtmlUtil {

    private HtmlUtil() {
    }

    public static boolean containsVideo(String html) {
        throw new UnsupportedOperationException("[ubee-banner]");
    }

    public static String prepare(String html) {
        throw new UnsupportedOperationException("[ubee-banner]");
    }
}
