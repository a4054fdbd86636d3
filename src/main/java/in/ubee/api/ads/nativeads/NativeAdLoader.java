/*
 * Turns the JSON of a successful ad request into a NativeAd by converting it as NATIVE_LARGE and
 * passing the cast result to the subclass's onNativeAd; the request and onAdError come from
 * AdRequestTask.
 */
package in.ubee.api.ads.nativeads;

import android.content.Context;

import in.ubee.api.ads.AdType;
import in.ubee.api.ads.core.AdRequestTask;
import in.ubee.api.models.NativeAd;
import in.ubee.private_.AdRequestParams;
import in.ubee.private_.AdConverter;

import org.json.JSONObject;

public abstract class NativeAdLoader extends AdRequestTask
{
    public NativeAdLoader(Context context, AdRequestParams adRequestParams)
    {
        super(context, adRequestParams);
    }

    protected abstract void onNativeAd(NativeAd nativeAd);

    @Override
    protected void onAdObject(JSONObject adJsonObject, long requestId) throws Throwable
    {
        onNativeAd((NativeAd) AdConverter.convert(adJsonObject, AdType.NATIVE_LARGE));
    }
}
