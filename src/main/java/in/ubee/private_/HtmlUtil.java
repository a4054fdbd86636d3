/*
 * Detects video markup and wraps bare HTML fragments in a minimal full page; both checks are
 * case-insensitive substring searches.
 */
package in.ubee.private_;

import java.util.Locale;

/**
 * Prepares an ad's HTML for its web view.
 */
public final class HtmlUtil {

    private HtmlUtil() {
    }

    public static boolean containsVideo(String html) {
        return html != null && html.toLowerCase(Locale.US).contains("<video");
    }

    /**
     * A fragment is wrapped into a page that fits the view with no margin; a whole page stays as
     * it is.
     */
    public static String prepare(String html) {
        // A null html throws here. Any "<html" substring, even one inside text, counts as a whole
        // page. Example: "<p>Hi</p>" becomes a page whose body is "<p>Hi</p>".
        if (html.toLowerCase(Locale.US).contains("<html")) {
            return html;
        }
        return "<!DOCTYPE html><html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<style>body{margin:0;padding:0;}</style></head><body>" + html + "</body></html>";
    }
}
