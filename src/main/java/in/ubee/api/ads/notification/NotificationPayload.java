/*
 * Bundles a notification ad with its already loaded large icon and big picture as immutable public
 * fields, so a notification can be built without loading anything more.
 */
package in.ubee.api.ads.notification;

import android.graphics.Bitmap;

import in.ubee.api.models.NotificationAd;

/**
 * A loaded notification ad with the images it shows; an image is null when the ad has none.
 */
public class NotificationPayload {

    public final NotificationAd ad;
    public final Bitmap largeIcon;
    public final Bitmap bigPicture;

    public NotificationPayload(NotificationAd ad, Bitmap largeIcon, Bitmap bigPicture) {
        this.ad = ad;
        this.largeIcon = largeIcon;
        this.bigPicture = bigPicture;
    }
}
