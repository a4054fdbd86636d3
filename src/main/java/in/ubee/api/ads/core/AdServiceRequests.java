/*
 * Static entry points that build the SDK's HTTP calls to the ad backend: geofence lookup, nearby
 * retails for an offer, ad events and conversions, URL pings, profile interests, profile upload
 * and the category list. Each method first stores the caller's Context in PermissionActivityHolder
 * and then hands an anonymous task to RequestExecutor. The task's buildRequest reads that stored
 * context back when it runs. fetchGeofences runs synchronously and returns its result, while every
 * other method uses executeAsync and reports through a ResultCallback. All tasks share the one
 * static error handler chain.
 */
package in.ubee.api.ads.core;

import android.content.Context;

import in.ubee.api.SingletonProvider;
import in.ubee.api.ads.geofencing.GeofenceConfig;
import in.ubee.api.ads.geofencing.GeofenceQuery;
import in.ubee.api.communication.ApiUrls;
import in.ubee.api.communication.Request;
import in.ubee.api.exception.AdvertisementException;
import in.ubee.api.exception.AdvertisementRequestException;
import in.ubee.api.models.Ad;
import in.ubee.api.profile.IntentResolver;
import in.ubee.api.profile.ProfileUpdate;
import in.ubee.models.Category;
import in.ubee.models.Retail;
import in.ubee.private_.AdRequestParams;
import in.ubee.private_.EmptyCheck;
import in.ubee.private_.HttpRequest;
import in.ubee.private_.JsonHttpRequest;
import in.ubee.private_.LocaleCodec;
import in.ubee.private_.LogTags;
import in.ubee.private_.ParamRequestTask;
import in.ubee.private_.PermissionActivityHolder;
import in.ubee.private_.Preconditions;
import in.ubee.private_.ProfileInterestsPayload;
import in.ubee.private_.RequestExecutor;
import in.ubee.private_.RequestHeaders;
import in.ubee.private_.ResponseParsers;
import in.ubee.private_.ResponseRequestTask;
import in.ubee.private_.ResultCallback;
import in.ubee.private_.SignedUrl;
import in.ubee.resources.exception.ErrorHandlerChain;
import in.ubee.resources.exception.UbeeException;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no instance state: every member is static, and the only shared object is the error handler
 * chain.
 */
public class AdServiceRequests {

	private static final String TAG = LogTags.tagFor(AdServiceRequests.class);
	/**
	 * One ErrorHandlerChain is shared by every task below. The static block registers the
	 * advertisement handler before any request can be created.
	 */
	private static final ErrorHandlerChain errorHandler = new ErrorHandlerChain();

	static {
		errorHandler.add(AdvertisementException.ERROR_HANDLER);
	}

	/**
	 * Returns the parsed GeofenceConfig directly, unlike the other methods, which hand results to
	 * a callback, and errors surface through the declared UbeeException.
	 */
	public static GeofenceConfig fetchGeofences(Context context, final GeofenceQuery query) throws UbeeException {
		PermissionActivityHolder.setContext(context);
		return RequestExecutor.execute(new ResponseRequestTask<GeofenceConfig>(errorHandler) {

			@Override
			public HttpRequest buildRequest() throws Throwable {
				// The readiness check sits inside buildRequest, so it happens when the executor
				// runs the task, not when the public method is called.
				EmptyCheck.checkReady(PermissionActivityHolder.getContext());
				JsonHttpRequest request = new JsonHttpRequest(PermissionActivityHolder.getContext(), ApiUrls.getGeofences());

				// The query is serialized into the JSON body, and the available app key travels as
				// the app_id query parameter.
				request.setBody(query.toJSON(PermissionActivityHolder.getContext()));
				request.addParam("app_id", SingletonProvider.getAvailableKey(PermissionActivityHolder.getContext()));
				return request;
			}

			@Override
			public GeofenceConfig parseResponse(byte[] bytes) throws Throwable {
				// Raw response bytes are parsed to JSON first and then mapped to a GeofenceConfig,
				// and a malformed body throws out of parseResponse.
				return GeofenceConfig.parse(ResponseParsers.JsonParser.parse(bytes));
			}
		});
	}

	/**
	 * Returns a Request handle wrapping the async task, and the retail list arrives in callback.
	 * The lookup URL is taken from the ad itself, combined with the coordinates and radius.
	 */
	public static Request findNearestRetails(Context context, final Ad ad, final double latitude, final double longitude,
											 final int radius, ResultCallback<List<Retail>> callback) {
		PermissionActivityHolder.setContext(context);
		return Request.get(RequestExecutor.executeAsync(new ResponseRequestTask<List<Retail>>(errorHandler) {

			@Override
			public HttpRequest buildRequest() throws Throwable {
				EmptyCheck.checkReady(PermissionActivityHolder.getContext());
				// Any ad that is not an offer fails the task with AdvertisementRequestException
				// before an HttpRequest is built.
				if (!ad.isOffer()) {
					throw new AdvertisementRequestException("Invalid AdType to find retails by offer");
				}

				// ApiUrls combines the ad's own retails URL with latitude, longitude and radius
				// into a SignedUrl. Unlike most requests here, no app_id parameter is added.
				SignedUrl url = ApiUrls.getNearbyLocations(ad.getNearestRetailsUrl(), latitude, longitude, radius);

				return new JsonHttpRequest(PermissionActivityHolder.getContext(), url);
			}

			@Override
			public List<Retail> parseResponse(byte[] bytes) throws Throwable {

				JSONObject json = ResponseParsers.JsonParser.parse(bytes);
				// The reply must hold a top-level retails array, and org.json's getJSONArray
				// throws JSONException when it is missing, which fails the task.
				JSONArray retails = json.getJSONArray("retails");
				return Retail.parseListFromJSONArray(retails);
			}
		}, callback));
	}



    /**
     * Posts the serialized AdRequestParams as JSON to the ad endpoint and passes the JSONObject
     * reply to callback. The same params also supply the request tag and timeout given to the
     * executor.
     */
    public static Request postAdEvent(final Context context, final AdRequestParams params,
									  ResultCallback<JSONObject> callback) {
		PermissionActivityHolder.setContext(context);
		return Request.get(RequestExecutor.executeAsync(new ParamRequestTask(errorHandler) {
			@Override
			public HttpRequest buildRequest() throws Throwable {
				EmptyCheck.checkReady(PermissionActivityHolder.getContext());
				JSONObject payload = params.toJSON(context);
				JsonHttpRequest request = new JsonHttpRequest(PermissionActivityHolder.getContext(), ApiUrls.getAdFor());
				request.setBody(payload);
				request.addParam("app_id",
						SingletonProvider.getAvailableKey(PermissionActivityHolder.getContext()));
				return request;
			}
		}, callback, params.getRequestTag(), params.getTimeout()));
	}

	/**
	 * Fires a plain request at the given URL with no readiness check and no app_id. The reply body
	 * is ignored, so on success the callback receives null.
	 */
	public static Request registerUrl(Context context, final String url, ResultCallback<Void> callback) {
		PermissionActivityHolder.setContext(context);
		return Request.get(RequestExecutor.executeAsync(new ResponseRequestTask<Void>(errorHandler) {
			@Override
			public HttpRequest buildRequest() throws Throwable {
				// A null url fails the task when it runs, not at call time.
				Preconditions.checkNotNull(url, "Register url");
				return new HttpRequest(PermissionActivityHolder.getContext(), url);
			}

			@Override
			public Void parseResponse(byte[] bytes) throws Throwable {
				return null;
			}
		}, callback));
	}

	/**
	 * Pings the given URL with the default headers and the duration as a query parameter, so a
	 * duration of 4500 is sent as duration=4500. The reply body is discarded.
	 */
	public static Request reportBackToApp(Context context, final String url, final long duration, ResultCallback<Void> callback) {
		PermissionActivityHolder.setContext(context);
		return Request.get(RequestExecutor.executeAsync(new ResponseRequestTask<Void>(errorHandler) {
			@Override
			public HttpRequest buildRequest() throws Throwable {
				Preconditions.checkNotNull(url, "Missing back to application url");

				HttpRequest request = new HttpRequest(PermissionActivityHolder.getContext(), url);

				request.addHeaders(RequestHeaders.defaultHeaders());
				request.addParam("duration", String.valueOf(duration));

				return request;
			}

			@Override
			public Void parseResponse(byte[] bytes) throws Throwable {
				return null;
			}
		}, callback));
	}

	/**
	 * Sends the device id together with the chosen category ids to the visitGeofences URL. It uses
	 * the profile readiness check rather than the general one.
	 */
	public static Request sendProfileInterests(final Context context, final List<String> categoryIds,
											   ResultCallback<Void> callback) {
		PermissionActivityHolder.setContext(context);
		return Request.get(RequestExecutor.executeAsync(new ResponseRequestTask<Void>(errorHandler) {
			@Override
			public HttpRequest buildRequest() throws Throwable {

				EmptyCheck.checkProfileReady(PermissionActivityHolder.getContext());
				HttpRequest request = new HttpRequest(context, ApiUrls.visitGeofences);
				// The payload pairs the device id from IntentResolver with the category ids, and
				// parseToJSON turns it into the request body.
				ProfileInterestsPayload payload = new ProfileInterestsPayload(IntentResolver.getDeviceId(PermissionActivityHolder.getContext()), categoryIds);
				request.setBody(payload.parseToJSON());
				request.addParam("app_id", SingletonProvider.getAvailableKey(PermissionActivityHolder.getContext()));
				return request;
			}

			@Override
			public Void parseResponse(byte[] bytes) throws Throwable {
				return null;
			}
		}, callback));
	}

	/**
	 * Requests the category list for a locale and delivers it sorted by Category.getComparator,
	 * not in the order the server sent it.
	 */
	public static Request fetchCategories(Context context, final Locale locale, ResultCallback<List<Category>> callback) {
		PermissionActivityHolder.setContext(context);
		return Request.get(RequestExecutor.executeAsync(new ResponseRequestTask<List<Category>>(errorHandler) {
			@Override
			public HttpRequest buildRequest() throws Throwable {
				EmptyCheck.checkReady(PermissionActivityHolder.getContext());
				JsonHttpRequest request = new JsonHttpRequest(PermissionActivityHolder.getContext(), ApiUrls.getCategories());

				// LocaleCodec encodes the locale into the locale query parameter, which is sent
				// alongside app_id.
				request.addParam("locale", LocaleCodec.encode(locale));
				request.addParam("app_id", SingletonProvider.getAvailableKey(PermissionActivityHolder.getContext()));
				return request;
			}

			@Override
			public List<Category> parseResponse(byte[] bytes) throws Throwable {
				JSONObject json = ResponseParsers.JsonParser.parse(bytes);
				JSONArray categoriesJAr = json.getJSONArray("categories");
				List<Category> categories = Category.parseListFromJSONArray(categoriesJAr);
				// Sorts the parsed list in place before it reaches the callback.
				Collections.sort(categories, Category.getComparator());
				return categories;
			}
		}, callback));
	}

    /**
     * Unlike the other async methods, this returns no Request handle. The profile update is sent
     * as bytes from toProto().toByteArray(), with no readiness check and no app_id.
     */
    public static void uploadProfile(Context context, final ProfileUpdate update, ResultCallback<Void> callback) {
		PermissionActivityHolder.setContext(context);
		RequestExecutor.executeAsync(new ResponseRequestTask<Void>(errorHandler) {
			@Override
			public HttpRequest buildRequest() throws Throwable {
				HttpRequest request = new HttpRequest(PermissionActivityHolder.getContext(), ApiUrls.getUserData());
				request.setBody(update.toProto().toByteArray());
				return request;
			}

			@Override
			public Void parseResponse(byte[] bytes) throws Throwable {
				return null;
			}
		}, callback);
	}

    /**
     * Same shape as postAdEvent but targets the feed URL. Payload, tag and timeout all come from
     * params, and the JSON reply goes to callback.
     */
    public static Request postAdConversion(Context context, final AdRequestParams params,
										ResultCallback<JSONObject> callback) {
		PermissionActivityHolder.setContext(context);
		return Request.get(RequestExecutor.executeAsync(new ParamRequestTask(errorHandler) {

			@Override
			public HttpRequest buildRequest() throws Throwable {
				EmptyCheck.checkReady(PermissionActivityHolder.getContext());
				JSONObject payload = params.toJSON(PermissionActivityHolder.getContext());

				JsonHttpRequest request = new JsonHttpRequest(PermissionActivityHolder.getContext(), ApiUrls.getFeed());
				request.setBody(payload);
				request.addParam("app_id",
						SingletonProvider.getAvailableKey(PermissionActivityHolder.getContext()));
				return request;
			}
		}, callback, params.getRequestTag(), params.getTimeout()));
	}

}
