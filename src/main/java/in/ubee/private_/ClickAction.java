/*
 * Decides and starts what a click on an ad opens, trying three targets in a fixed order. First the
 * deeplink through an app that resolves it, then an http or https URL in the SDK's web view
 * activity, then any other URL through a resolving app. isAvailable tests the same three
 * conditions, so it is true exactly when perform would start something.
 */
package in.ubee.private_;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import in.ubee.api.ads.AdActivity;
import in.ubee.api.ads.core.ClickTarget;
import in.ubee.api.models.AdData;

/**
 * What a click on an ad opens: the target's deeplink in the app that handles it, else its landing
 * page (a web page inside the app, any other URL in the app that handles it).
 */
public class ClickAction {

    private final AdData ad;
    private final ClickTarget clickTarget;

    public ClickAction(AdData ad, ClickTarget clickTarget) {
        this.ad = ad;
        this.clickTarget = clickTarget;
    }

    public boolean isAvailable(Context context) {
        return canView(context, clickTarget.getDeeplink()) || isWebPage(clickTarget.getUrl())
                || canView(context, clickTarget.getUrl());
    }

    /**
     * @return false when nothing can open the target
     */
    public boolean perform(Context context) {
        Logger.info("Ad " + ad.getId() + " clicked: " + clickTarget);
        String deeplink = clickTarget.getDeeplink();
        String url = clickTarget.getUrl();
        if (canView(context, deeplink)) {
            context.startActivity(viewIntent(deeplink));
        } else if (isWebPage(url)) {
            AdActivity.startActivityToShowAdContentInWebView(context, url);
        } else if (canView(context, url)) {
            context.startActivity(viewIntent(url));
        } else {
            return false;
        }
        return true;
    }

    public static boolean isWebPage(String url) {
        return url != null && (url.startsWith("http://") || url.startsWith("https://"));
    }

    public static boolean canView(Context context, String url) {
        // Null or blank text is rejected before the package manager is asked for an activity.
        return EmptyCheck.hasText(url) && viewIntent(url).resolveActivity(context.getPackageManager()) != null;
    }

    private static Intent viewIntent(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }
}
