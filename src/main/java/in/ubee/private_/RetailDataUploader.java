/*
 * Sends a retail's id and address to the crowd fingerprints URL. upload stores the context, then
 * hands the executor a task that validates the input and builds a JSON body when the request is
 * built, authenticates with the secondary model's credentials, and ignores the response body. A
 * callback relays success or a mapped failure to the optional listener.
 */
package in.ubee.private_;

import android.content.Context;
import android.location.Address;

import in.ubee.api.SingletonProvider;
import in.ubee.api.communication.ApiUrls;
import in.ubee.api.communication.listeners.RetailDataUploadListener;
import in.ubee.api.exception.RetailDataUploadException;
import in.ubee.api.exception.util.ExceptionMapping;
import in.ubee.resources.exception.ErrorHandlerChain;
import in.ubee.resources.exception.UbeeException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Uploads crowd data of a retail (ApiUrls.getCrowdFingerprints).
 */
public final class RetailDataUploader {

    /**
     * Shared by every upload; the common handler is added before the upload-specific one.
     */
    private static final ErrorHandlerChain errorHandlers = new ErrorHandlerChain()
            .add(CommonErrorHandler.INSTANCE)
            .add(RetailDataUploadException.ERROR_HANDLER);

    private RetailDataUploader() {
    }

    /**
     * Posts the retail's id with the place it was seen at, as JSON, with the maps credentials'
     * token; the listener is told on the UI thread.
     */
    public static void upload(Context context, final String retailId, final Address map, final RetailDataUploadListener listener) {
        // Stores the context that buildRequest and getAuthenticator later read through getContext.
        PermissionActivityHolder.init(context);
        RequestExecutor.executeAsync(new ResponseRequestTask<Void>(errorHandlers) {
            @Override
            public HttpRequest buildRequest() throws Throwable {
                // These checks run when the executor builds the request, not when upload is
                // called.
                Preconditions.checkNotEmpty(retailId, "Retail Id");
                Preconditions.checkNotNull(map, "Address");
                JSONArray lines = new JSONArray();
                // The bound is inclusive: a max index of 1 adds two lines, and -1, an address with
                // no lines, leaves "address" an empty array.
                for (int i = 0; i <= map.getMaxAddressLineIndex(); i++) {
                    lines.put(map.getAddressLine(i));
                }
                JSONObject body = new JSONObject().put("retail_id", retailId).put("address", lines);
                // Coordinates are sent only when both are present, so the body never has just one
                // of them.
                if (map.hasLatitude() && map.hasLongitude()) {
                    body.put("lat", map.getLatitude()).put("lng", map.getLongitude());
                }
                HttpRequest request = new JsonHttpRequest(PermissionActivityHolder.getContext(), ApiUrls.getCrowdFingerprints());
                request.setBody(body);
                return request;
            }

            @Override
            public Void parseResponse(byte[] data) throws Throwable {
                // The answer's body is not read; success carries null.
                return null;
            }

            @Override
            public Authenticator<?> getAuthenticator() {
                Context app = PermissionActivityHolder.getContext();
                // The secondary model selects the maps credentials whose token the upload uses.
                return RequestExecutor.getAuthenticator(app, SingletonProvider.getSecondaryModel(app));
            }
        }, new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                // The listener is optional; with null the outcome is dropped.
                if (listener != null) {
                    listener.onRequestFinished();
                }
            }

            @Override
            public void onFailure(UbeeException e) {
                if (listener != null) {
                    // The SDK exception is converted to the listener's exception type before it is
                    // passed on.
                    listener.onRequestFailed(ExceptionMapping.parseException(e));
                }
            }
        });
    }
}
