/*
 * Data for an ad posted as a notification, built by AdConverter from the server JSON and read
 * through the getters. Any text or URL may be null, because AdConverter turns a missing or
 * JSON-null key into null. Every field except latency is fixed at construction.
 */
package in.ubee.api.models;

import in.ubee.api.ads.AdType;

import java.util.HashMap;

/**
 * An ad shown as a system notification: its texts, images, the content opened by a tap and the
 * callback URL an app may handle itself.
 */
public class NotificationAd extends AdData {

    private final String title;
    private final String text;
    /**
     * AdConverter passes the ad's "click_url" here, so this equals the default URL held by AdData.
     */
    private final String clickUrl;
    private final String callbackUrl;
    private final String displayContent;
    private final String displayUrl;
    private final String largeIconUrl;
    private final String bigPictureUrl;
    /**
     * Stays 0 until setLatency is called, and is the only field that changes after construction.
     */
    private long latency;

    public NotificationAd(String id, AdType adType, String defaultUrl, String defaultDeeplink,
                          HashMap<String, String> urlsByKey, HashMap<String, String> deeplinksByKey,
                          String title, String text, String clickUrl, String callbackUrl,
                          String displayContent, String displayUrl, String largeIconUrl,
                          String bigPictureUrl) {
        // The id, type and click URL maps go to AdData; the remaining arguments stay in this
        // class.
        super(id, adType, defaultUrl, defaultDeeplink, urlsByKey, deeplinksByKey);
        this.title = title;
        this.text = text;
        this.clickUrl = clickUrl;
        this.callbackUrl = callbackUrl;
        this.displayContent = displayContent;
        this.displayUrl = displayUrl;
        this.largeIconUrl = largeIconUrl;
        this.bigPictureUrl = bigPictureUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public String getCallbackUrl() {
        return callbackUrl;
    }

    /**
     * @return inline HTML to show when the notification is opened, or null
     */
    public String getDisplayContent() {
        return displayContent;
    }

    public String getDisplayUrl() {
        return displayUrl;
    }

    public String getLargeIconUrl() {
        return largeIconUrl;
    }

    public String getBigPictureUrl() {
        return bigPictureUrl;
    }

    public void setLatency(long latency) {
        this.latency = latency;
    }
}
