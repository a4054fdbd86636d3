package in.ubee.api.ads.core;

import android.net.Uri;
import android.support.annotation.Nullable;

import in.ubee.api.models.AdData;
import in.ubee.private_.EmptyCheck;
import in.ubee.private_.LogTags;

import java.io.Serializable;

/**
 * Represents an ad click target, made of a landing page url and an optional deeplink.
 * <p>
 * A clicked url may carry the query string 'key'. If it does, the url and deeplink
 * registered in the ad for that key are used.
 * <p>
 * {@link #getUrl()} is always the landing page.
 */
public final class ClickTarget implements Serializable {

    private static final String TAG = LogTags.tagFor(ClickTarget.class);

    private final String url;

    private final String deeplink;

    /**
     *
     * @param url ad landing page
     * @param deeplink ad deeplink
     */
    protected ClickTarget(String url, String deeplink) {
        this.url = url;
        this.deeplink = deeplink;
    }

    /**
     * Factory method that will create a new {@link ClickTarget} instance. This method will check if
     * it has special key parameter, and if it does, it will resolve it to a predefined url/deeplink
     * combination. Otherwise, it will create a simple {@link ClickTarget} with the given url and no
     * deeplink set.
     *
     * @param ad advertisement a url key could belong to
     * @param url the fallback url
     * @return a new {@link ClickTarget} instance
     */
    public static ClickTarget resolve(AdData ad, String url) {
        // Without a key, the given url is used as-is with no deeplink.
        String key = extractKey(url);
        return key == null ? new ClickTarget(url, null) : fromAd(ad, key);
    }

    /**
     * Creates a new {@link ClickTarget} instance without the deeplink component and with the given
     * url.
     *
     * @param url the url that should be used to generate a new {@link ClickTarget} instance
     * @return the new {@link ClickTarget} instance
     */
    public static ClickTarget of(String url) {
        return new ClickTarget(url, null);
    }

    public static ClickTarget fromAd(AdData ad, String key) {
        // A key with no registered url falls back to the ad's defaults, not to the clicked url.
        return ad.getUrlForKey(key) != null ?
                // Create a click target using the appropriate url and deeplink
                new ClickTarget(ad.getUrlForKey(key), ad.getDeeplinkForKey(key)) :
                // Fall back to the ad's default url and deeplink
                new ClickTarget(ad.getDefaultUrl(), ad.getDefaultDeeplink());
    }

    @Nullable
    private static String extractKey(String url) {
        try {
            // Only urls containing the click marker are parsed. Null, empty, unmarked or
            // unparseable urls yield null and are treated as plain urls. A marked url without a
            // key parameter also yields null.
            if (EmptyCheck.isEmpty(url) || !url.contains("adsdk://clicks.example/clicks")) {
                return null;
            }
            Uri uri = Uri.parse(url);
            return uri.getQueryParameter("key");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * @return ad landing page.
     */
    public String getUrl() {
        return url;
    }

    /**
     * The deeplink can be {@code null}.
     *
     * @return ad deeplink.
     */
    public String getDeeplink() {
        return deeplink;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ClickTarget that = (ClickTarget) o;

        // Both fields are compared null-safely, matching hashCode. For example, url hash h with a
        // null deeplink gives 31 * h.
        if (deeplink != null ? !deeplink.equals(that.deeplink) : that.deeplink != null)
            return false;
        if (url != null ? !url.equals(that.url) : that.url != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = url != null ? url.hashCode() : 0;
        result = 31 * result + (deeplink != null ? deeplink.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "{url: " + url + ", deeplink: " + deeplink + "}";
    }
}
