/*
 * Logs each reported error with its tag and feature and, unless told otherwise, queues the
 * formatted message in a shared bounded list. startUpload copies that list and sends the copy as
 * one JSON body to the errors endpoint. Sent messages are removed only once a response is parsed,
 * so reports made while the request runs stay queued.
 */
package in.ubee.private_;

import android.content.Context;

import in.ubee.api.SingletonProvider;
import in.ubee.api.Ubee;
import in.ubee.api.communication.ApiUrls;
import in.ubee.api.profile.IntentResolver;
import in.ubee.resources.exception.ErrorHandlerChain;
import in.ubee.resources.exception.UbeeException;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reports the SDK's own errors: writes them to the log and keeps those marked for upload until
 * the error upload sends them.
 */
public final class ErrorReporter {

    /**
     * The oldest messages give way: with 50 pending, the 51st report drops the first one.
     */
    private static final int MAX_PENDING = 50;
    /**
     * Shared by the reporting threads and the upload; every access locks on the list itself.
     */
    private static final List<String> pending = new ArrayList<String>();
    private static Context appContext;

    private ErrorReporter() {
    }

    public static void init(Context context) {
        // The application context is kept, so the static field holds no activity.
        appContext = context == null ? null : context.getApplicationContext();
    }

    public static void report(String tag, Throwable t) {
        report(tag, t, null, true);
    }

    public static void report(String tag, Throwable t, Ubee.Feature feature) {
        report(tag, t, feature, true);
    }

    /**
     * @param upload whether the report is kept for the error upload, not only logged
     */
    public static void report(String tag, Throwable t, Ubee.Feature feature, boolean upload) {
        // Example: tag "Ads" with feature X gives "Ads [X]: " followed by the formatted message of
        // t; with no feature it is "Ads: " and the message.
        String message = tag + (feature != null ? " [" + feature + "]: " : ": ")
                + UbeeException.getFormattedMessage(t);
        Logger.error(message, t);
        if (upload) {
            synchronized (pending) {
                if (pending.size() >= MAX_PENDING) {
                    pending.remove(0);
                }
                pending.add(message);
            }
        }
    }

    public static void reportForFeature(String tag, Throwable t, Ubee.Feature feature, boolean upload) {
        report(tag, t, feature, upload);
    }

    /**
     * Sends the kept reports (the ERROR_UPLOAD feature).
     */
    public static void startUpload(final Context context, final ResultCallback<Void> callback) {
        // Copied under the lock, so the request body stays fixed while new reports keep arriving.
        final List<String> sent;
        synchronized (pending) {
            sent = new ArrayList<String>(pending);
        }
        // Nothing to send counts as success: the callback hears it at once and no request is made.
        if (sent.isEmpty()) {
            if (callback != null) {
                callback.onSuccess(null);
            }
            return;
        }
        RequestExecutor.executeAsync(new ResponseRequestTask<Void>(new ErrorHandlerChain().add(CommonErrorHandler.INSTANCE)) {
            @Override
            public HttpRequest buildRequest() throws Throwable {
                HttpRequest request = new JsonHttpRequest(context, ApiUrls.getErrors());
                request.setBody(new JSONObject().put("device_id", IntentResolver.getDeviceId(context))
                        .put("errors", new JSONArray(sent)));
                request.addParam("app_id", SingletonProvider.getAvailableKey(context));
                return request;
            }

            @Override
            public Void parseResponse(byte[] data) throws Throwable {
                // removeAll drops every pending message equal to a sent one, including an equal
                // message reported again during the request. A failed request removes nothing, so
                // its messages wait for the next upload.
                synchronized (pending) {
                    pending.removeAll(sent);
                }
                return null;
            }
        }, callback);
    }
}
