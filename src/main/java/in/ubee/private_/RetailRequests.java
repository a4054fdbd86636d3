/*
 * Starts the maps API calls: each public method stores the context, hands the executor a MapsTask
 * with its URL and parser, and wraps the executor's result in a Request. MapsTask builds a GET
 * with default headers, optionally the screen density, and an authenticator from the secondary
 * model; subclasses supply only the parsing, and requestStores also adds a locale parameter. All
 * tasks share one error handler chain.
 */
package in.ubee.private_;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import in.ubee.api.SingletonProvider;
import in.ubee.api.communication.ApiUrls;
import in.ubee.api.communication.Request;
import in.ubee.api.exception.MapInvalidImageException;
import in.ubee.api.exception.RetailException;
import in.ubee.api.exception.RetailMapException;
import in.ubee.models.Retail;
import in.ubee.models.RetailMap;
import in.ubee.models.RetailMapImage;
import in.ubee.models.Store;
import in.ubee.resources.exception.ErrorHandlerChain;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The maps API's requests (retails, their images, maps and stores), made with the maps
 * credentials' token.
 */
public final class RetailRequests {

    /**
     * Passed by the MapsTask constructor to every task, so retail and retail map errors are mapped
     * for all these requests alike.
     */
    private static final ErrorHandlerChain errorHandlers = new ErrorHandlerChain()
            .add(CommonErrorHandler.INSTANCE)
            .add(RetailException.ERROR_HANDLER)
            .add(RetailMapException.ERROR_HANDLER);

    private RetailRequests() {
    }

    public static Request requestMapImage(Context context, String retailId, String mapId, boolean localDensity,
                                          ResultCallback<RetailMapImage> callback) {
        PermissionActivityHolder.init(context);
        return Request.get(RequestExecutor.executeAsync(new MapsTask<RetailMapImage>(ApiUrls.getRetailMapSvg(retailId, mapId), localDensity) {
            @Override
            public RetailMapImage parseResponse(byte[] data) throws Throwable {
                // The body is raw image data, not JSON, so it is handed over unparsed.
                return new RetailMapImage(data);
            }
        }, callback));
    }

    public static Request requestMaps(Context context, String retailId, ResultCallback<List<RetailMap>> callback) {
        PermissionActivityHolder.init(context);
        return Request.get(RequestExecutor.executeAsync(new MapsTask<List<RetailMap>>(ApiUrls.getRetailMaps(retailId), false) {
            @Override
            public List<RetailMap> parseResponse(byte[] data) throws Throwable {
                // The answer must be an object holding a "retail_maps" array; without that key
                // getJSONArray throws JSONException.
                return RetailMap.parseListFromJSONArray(ResponseParsers.JsonParser.parse(data).getJSONArray("retail_maps"));
            }
        }, callback));
    }

    public static Request requestRetailImage(Context context, String retailId, boolean localDensity,
                                             ResultCallback<Bitmap> callback) {
        PermissionActivityHolder.init(context);
        // Retail image and thumbnail differ only in their URL; both decode the body as a bitmap.
        return Request.get(RequestExecutor.executeAsync(new ImageTask(ApiUrls.getRetailImage(retailId), localDensity), callback));
    }

    public static Request requestRetailImageThumbnail(Context context, String retailId, boolean localDensity,
                                                      ResultCallback<Bitmap> callback) {
        PermissionActivityHolder.init(context);
        return Request.get(RequestExecutor.executeAsync(new ImageTask(ApiUrls.getRetailThumbImage(retailId), localDensity), callback));
    }

    public static Request requestRetails(Context context, ResultCallback<List<Retail>> callback) {
        PermissionActivityHolder.init(context);
        return Request.get(RequestExecutor.executeAsync(new MapsTask<List<Retail>>(ApiUrls.getRetails(), false) {
            @Override
            public List<Retail> parseResponse(byte[] data) throws Throwable {
                // As with maps, a missing "retails" array throws JSONException.
                return Retail.parseListFromJSONArray(ResponseParsers.JsonParser.parse(data).getJSONArray("retails"));
            }
        }, callback));
    }

    /**
     * The stores are the retail's areas, named in the locale's language.
     */
    public static Request requestStores(Context context, String retailId, final Locale locale,
                                        ResultCallback<List<Store>> callback) {
        PermissionActivityHolder.init(context);
        return Request.get(RequestExecutor.executeAsync(new MapsTask<List<Store>>(ApiUrls.getRetailAreas(retailId), false) {
            @Override
            public HttpRequest buildRequest() throws Throwable {
                // The base request is built first, headers included, and the locale is added to
                // it; density is never sent here because localDensity is false.
                HttpRequest request = super.buildRequest();
                request.addParam("locale", LocaleCodec.encode(locale));
                return request;
            }

            @Override
            public List<Store> parseResponse(byte[] data) throws Throwable {
                JSONArray array = ResponseParsers.JsonParser.parse(data).getJSONArray("stores");
                List<Store> stores = new ArrayList<Store>();
                // An empty "stores" array gives an empty list.
                for (int i = 0; i < array.length(); i++) {
                    JSONObject json = array.getJSONObject(i);
                    // "id" is required and getString throws when it is missing; "name" is optional
                    // and becomes null when absent.
                    stores.add(new Store(json.getString("id"), json.optString("name", null)));
                }
                return stores;
            }
        }, callback));
    }

    /**
     * A GET of the maps API with the maps credentials' token; with localDensity, the screen
     * density goes with it, for images made for this screen.
     */
    abstract static class MapsTask<T> extends ResponseRequestTask<T> {

        /**
         * Used as given; no signing happens here, and the token comes from the authenticator.
         */
        private final SignedUrl url;
        private final boolean localDensity;

        MapsTask(SignedUrl url, boolean localDensity) {
            super(errorHandlers);
            this.url = url;
            this.localDensity = localDensity;
        }

        @Override
        public HttpRequest buildRequest() throws Throwable {
            Context context = PermissionActivityHolder.getContext();
            HttpRequest request = new HttpRequest(context, url);
            request.addHeaders(RequestHeaders.defaultHeaders());
            if (localDensity) {
                // Sent as the display's dots per inch, for example "480", so the server can return
                // images sized for this screen.
                request.addParam("density", String.valueOf(context.getResources().getDisplayMetrics().densityDpi));
            }
            return request;
        }

        @Override
        public Authenticator<?> getAuthenticator() {
            Context context = PermissionActivityHolder.getContext();
            // Each call reads the stored context again, so it relies on init having run before
            // execution.
            return RequestExecutor.getAuthenticator(context, SingletonProvider.getSecondaryModel(context));
        }
    }

    private static final class ImageTask extends MapsTask<Bitmap> {

        ImageTask(SignedUrl url, boolean localDensity) {
            super(url, localDensity);
        }

        @Override
        public Bitmap parseResponse(byte[] data) throws Throwable {
            // decodeByteArray returns null for data it cannot decode, including an empty body, and
            // that case becomes MapInvalidImageException.
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            if (bitmap == null) {
                throw new MapInvalidImageException("Invalid retail image");
            }
            return bitmap;
        }
    }
}
