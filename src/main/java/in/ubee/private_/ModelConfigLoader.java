/*
 * Downloads five remote .conf files in parallel and keeps each one's text in private shared
 * preferences under the last segment of its URL. Every file gets its own async request; a shared
 * counter joins the five results, so the caller's callback fires once, either when all five are
 * stored or at the first failure.
 */
package in.ubee.private_;

import android.content.Context;
import android.content.SharedPreferences;

import in.ubee.api.communication.ApiUrls;
import in.ubee.resources.exception.ErrorHandlerChain;
import in.ubee.resources.exception.UbeeException;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Loads the SDK's remote settings (ApiUrls' .conf files): the CONFIGURABLE_MODELS feature. Each
 * file's text is kept in the preferences file "in.ubee.private_.ModelConfigLoader" under its name
 * ("location.conf", ...).
 */
public final class ModelConfigLoader {

    static final String PREFS = "in.ubee.private_.ModelConfigLoader";

    private ModelConfigLoader() {
    }

    /**
     * The callback hears once: success when every file is kept, else the first failure.
     */
    public static void load(final Context context, final ResultCallback<Void> callback) {
        // The five URLs come from ApiUrls each time load runs, and all five requests start at once
        // with no order between them.
        final SignedUrl[] urls = {ApiUrls.getCrowdsourcingConfig(), ApiUrls.getServiceConfig(),
                ApiUrls.getLocationConfig(), ApiUrls.getScanConfig(), ApiUrls.getUserDataConfig()};
        final SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // Counts the answers still outstanding; after a failure it is set to -1, so later
        // successes only push it further below zero and never reach 0.
        final AtomicInteger left = new AtomicInteger(urls.length);
        for (final SignedUrl url : urls) {
            RequestExecutor.executeAsync(new ResponseRequestTask<Void>(new ErrorHandlerChain()) {
                @Override
                public HttpRequest buildRequest() throws Throwable {
                    return new HttpRequest(context, url);
                }

                @Override
                public Void parseResponse(byte[] data) throws Throwable {
                    // The key is everything after the last '/', so a URL ending in
                    // ".../location.conf" is stored under "location.conf"; a URL with no '/' is
                    // stored under its whole text.
                    String name = url.getUrl().substring(url.getUrl().lastIndexOf('/') + 1);
                    // The body is decoded as UTF-8 and written with apply, which returns before
                    // the write reaches disk.
                    prefs.edit().putString(name, new String(data, "UTF-8")).apply();
                    return null;
                }
            }, new ResultCallback<Void>() {
                @Override
                public void onSuccess(Void result) {
                    // Only the answer that takes the count from 1 to 0 reports success, and only
                    // if no failure set the count to -1 before it.
                    if (left.decrementAndGet() == 0 && callback != null) {
                        callback.onSuccess(null);
                    }
                }

                @Override
                public void onFailure(UbeeException e) {
                    // getAndSet(-1) lets only the first failure through: a second failure finds
                    // -1, which is not above 0. A failure after all five succeeded would also find
                    // 0 and stay silent.
                    if (left.getAndSet(-1) > 0 && callback != null) {
                        callback.onFailure(e);
                    }
                }
            });
        }
    }
}
