/*
 * Ad request task that turns a server response into an AdPage and delivers it through
 * onPageParsed. The response goes to parseAd, is wrapped as a page with the request's ad type, and
 * onPageParsed is then posted.
 */
package in.ubee.api.ads.feed;

import android.content.Context;

import in.ubee.api.ads.core.AdRequestTask;
import in.ubee.api.models.AdPage;
import in.ubee.private_.AdRequestParams;

import org.json.JSONObject;

public abstract class AdFeedPageLoader extends AdRequestTask {

    public AdFeedPageLoader(Context applicationContext, AdRequestParams requestParams) {
        super(applicationContext, requestParams);
    }

    @Override
    protected void onAdObject(JSONObject ads, long requestId) throws Throwable {

        parseAd(ads);
        final AdPage page = new AdPage(ads, this.getRequestParams().getAdType());

        post(new Runnable() {
            @Override
            public void run() {
                // Checked inside the posted runnable, so a cancel that lands between parsing and
                // delivery still stops the page.
                if (!isCancelled()) {
                    onPageParsed(page);
                }
            }
        });
    }

    public abstract void onPageParsed(AdPage page);
}
