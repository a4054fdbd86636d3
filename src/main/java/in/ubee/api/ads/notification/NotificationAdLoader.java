/*
 * Turns the ad server's JSON answer into a NotificationAd and preloads what the notification needs
 * before handing it on. onAdObject converts and validates the ad, counts the assets to wait for,
 * and starts each load. The display page is an asset only when no app resolves the callback URL;
 * the large icon and big picture are assets when their URLs are set. Each successful load counts
 * down the shared LoadCounter, and when it finishes it posts deliverAd with a NotificationPayload
 * built from the ad, largeIcon and bigPicture fields. Subclasses supply deliverAd;
 * NotificationAdManager does this in fetchAd.
 */
package in.ubee.api.ads.notification;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import in.ubee.api.Ubee;
import in.ubee.api.ads.AdError;
import in.ubee.api.ads.core.AdRequestTask;
import in.ubee.api.ads.views.AdWebView;
import in.ubee.api.models.NotificationAd;
import in.ubee.api.profile.IntentResolver;
import in.ubee.api.views.UbeeWebView;
import in.ubee.private_.AdConverter;
import in.ubee.private_.AdRequestParams;
import in.ubee.private_.EmptyCheck;
import in.ubee.private_.ErrorReporter;
import in.ubee.private_.ImageLoader;
import in.ubee.private_.LoadCounter;
import in.ubee.private_.LogTags;
import in.ubee.private_.Logger;
import in.ubee.private_.ResultCallback;
import in.ubee.resources.exception.UbeeException;

import org.json.JSONObject;

/**
 * Class to handle notification ad request
 */
public abstract class NotificationAdLoader extends AdRequestTask {
    private static final String TAG = LogTags.tag(NotificationAdLoader.class);
    /**
     * Set by onAdObject before any asset load starts, and read later by the web view runnable and
     * the counter's delivery.
     */
    private NotificationAd ad;
    private Bitmap largeIcon;
    private Bitmap bigPicture;
    /**
     * Delivery is deferred through post, and isCancelled is checked when the runnable runs, so a
     * task cancelled while assets were loading delivers nothing.
     */
    private LoadCounter loadCounter = new LoadCounter() {
        @Override
        protected void onFinished() {
            post(new Runnable() {
                @Override
                public void run() {
                    if (!isCancelled()) {
                        deliverAd(new NotificationPayload(ad, largeIcon, bigPicture));
                    }
                }
            });
        }
    };

    public NotificationAdLoader(Context context, AdRequestParams params) {
        super(context, params);
    }

    /**
     * Callback to be called when the ad has been loaded successfully
     *
     * @param payload
     *            {@link NotificationPayload}
     */
    public abstract void deliverAd(NotificationPayload payload);

    @Override
    protected void onAdObject(JSONObject adObject, long requestId) throws Throwable {
        ad = (NotificationAd) AdConverter.convert(adObject, getRequestParams().getAdType());
        // Stores the requestId it was handed through setLatency.
        ad.setLatency(requestId);

        final boolean handlesCallback = IntentResolver.canResolve(getContext(), ad.getCallbackUrl());
        final boolean hasDisplayContent = EmptyCheck.isNotEmpty(ad.getDisplayContent());
        final boolean hasDisplayUrl = URLUtil.isValidUrl(ad.getDisplayUrl());

        // The ad is rejected only when all three checks fail: no inline HTML, no valid display
        // URL, and no app for the callback URL. A non-null callback URL that no app resolves gets
        // its own log line.
        if (!hasDisplayContent && !hasDisplayUrl && !handlesCallback) {
            if (ad.getCallbackUrl() != null) {
                Logger.error("No listener for the url " + ad.getCallbackUrl());
            } else {
                Logger.error("The notification does not have any displayable content");
            }
            notifyError(AdError.REQUEST_INVALID);
        } else {
            // Example: an unresolved callback URL, a big picture URL and no large icon URL give a
            // count of 2, the page plus the picture. A resolvable callback with no image URLs
            // gives 0.
            int assetCount = 0;
            if (!handlesCallback) {
                assetCount++;
            }
            if (ad.getLargeIconUrl() != null) {
                assetCount++;
            }
            if (ad.getBigPictureUrl() != null) {
                assetCount++;
            }

            // The count is set before any load is started, so a load that completes at once still
            // counts against the full total.
            loadCounter.setCount(assetCount);

            // The page is preloaded only in this case, matching onNotificationClicked, which opens
            // the callback URL whenever an app resolves it.
            if (!handlesCallback) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            UbeeWebView webView = new UbeeWebView(getContext());
                            webView.setLoadTimeout(7);
                            webView.setWebViewClient(new WebViewClient(){
                                @Override
                                public void onPageFinished(WebView view, String url) {
                                    super.onPageFinished(view, url);
                                    // The page counts as loaded when the WebView reports that it
                                    // finished.
                                    loadCounter.countDown();
                                }

                                @Override
                                public void onReceivedError(@NonNull WebView view, int errorCode, String description, String failingUrl) {
                                    super.onReceivedError(view, errorCode, description, failingUrl);
                                    // A page error ends the request with the WebView error code
                                    // mapped to an AdError, and the counter is not counted down
                                    // for it.
                                    notifyError(AdWebView.mapErrorCode(errorCode));
                                }
                            });
                            if (hasDisplayContent) {
                                webView.loadData(ad.getDisplayContent(), "text/html", "UTF-8");
                            } else {
                                webView.loadUrl(ad.getDisplayUrl());
                            }
                        } catch (Throwable t) {
                            ErrorReporter.report(TAG, t, Ubee.Feature.ADS, true);
                            notifyError(AdError.INTERNAL_ERROR);
                        }
                    }
                });
            }
            if (ad.getBigPictureUrl() != null) {
                ImageLoader.load(getContext(), ad.getBigPictureUrl(), new ResultCallback<Bitmap>() {
                    @Override
                    public void onResult(Bitmap value) {
                        // The bitmap is stored before counting down, so it is already set when the
                        // last countdown triggers delivery.
                        bigPicture = value;
                        loadCounter.countDown();
                    }

                    @Override
                    public void onError(UbeeException e) {
                        // An image failure goes to reportError and does not count down.
                        reportError(e);
                    }
                });
            }
            if (ad.getLargeIconUrl() != null) {
                ImageLoader.load(getContext(), ad.getLargeIconUrl(), new ResultCallback<Bitmap>() {
                    @Override
                    public void onResult(Bitmap value) {
                        largeIcon = value;
                        loadCounter.countDown();
                    }

                    @Override
                    public void onError(UbeeException e) {
                        reportError(e);
                    }
                });
            }
        }
    }
}
