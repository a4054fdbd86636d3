/*
 * Specializes AdRequestTask for callers that want a parsed AdData. onAdObject converts the
 * response JSON using the requested ad type and stamps it with the request id. It then posts
 * onAdReady, which is skipped if the task has been cancelled by the time the post runs.
 */
package in.ubee.api.ads.core;

import android.content.Context;

import in.ubee.api.models.AdData;
import in.ubee.private_.AdConverter;
import in.ubee.private_.AdRequestParams;

import org.json.JSONObject;

public abstract class AdObjectRequestTask extends AdRequestTask {

    public AdObjectRequestTask(Context context, AdRequestParams requestParams) {
        super(context, requestParams);
    }

    public abstract void onAdReady(AdData ad);

    private void notifyAdLoaded(final AdData ad) {
        post(new Runnable() {
            @Override
            public void run() {
                if (!isCancelled()) {
                    onAdReady(ad);
                }
            }
        });
    }

    @Override
    protected void onAdObject(JSONObject adObject, long requestId) throws Throwable {
        final AdData ad = AdConverter.convert(adObject, getRequestParams().getAdType());
        ad.setRequestId(requestId);

        notifyAdLoaded(ad);
    }
}
