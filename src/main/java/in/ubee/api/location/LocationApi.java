/*
 * Static entry points for location calls: posting location data, looking up the address of a
 * coordinate, and fetching retail navigation data, retail map lists and map images. Every entry
 * first passes its context to PermissionActivityHolder.init and afterwards reads the context only
 * through PermissionActivityHolder.getContext. Each network call hands RequestExecutor.execute a
 * task that overrides buildRequest and, for typed results, parseResponse, and all tasks share one
 * error handler chain. The two map calls first require, through checkMapsAuthorization, a gateway
 * config whose token URL is the maps OAuth token URL.
 */
package in.ubee.api.location;

import android.content.Context;
import android.location.Address;
import android.support.annotation.Nullable;

import in.ubee.api.SingletonProvider;
import in.ubee.api.communication.ApiUrls;
import in.ubee.api.exception.RetailException;
import in.ubee.api.exception.RetailMapException;
import in.ubee.api.models.GeofenceEvent;
import in.ubee.api.models.LocationAddress;
import in.ubee.api.models.LocationData;
import in.ubee.models.RetailMap;
import in.ubee.models.RetailMapImage;
import in.ubee.private_.AddressCache;
import in.ubee.private_.AddressLookup;
import in.ubee.private_.Authenticator;
import in.ubee.private_.CommonErrorHandler;
import in.ubee.private_.EmptyCheck;
import in.ubee.private_.HttpCacheOptions;
import in.ubee.private_.HttpRequest;
import in.ubee.private_.JsonHttpRequest;
import in.ubee.private_.LocationProto;
import in.ubee.private_.LogTags;
import in.ubee.private_.MapsAuthorizationException;
import in.ubee.private_.ParamRequestTask;
import in.ubee.private_.PermissionActivityHolder;
import in.ubee.private_.Preconditions;
import in.ubee.private_.RequestExecutor;
import in.ubee.private_.RequestHeaders;
import in.ubee.private_.ResponseParsers;
import in.ubee.private_.ResponseRequestTask;
import in.ubee.resources.exception.ErrorHandlerChain;
import in.ubee.resources.exception.UbeeException;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This API provides location functionalities.
 */
public final class LocationApi {
        
    private static final String TAG = LogTags.forClass(LocationApi.class);
    /**
     * Created lazily by findAddress with double-checked locking; volatile makes a thread that sees
     * the field non-null also see a fully constructed AddressCache.
     */
    private static volatile AddressCache cache;
    /**
     * One chain shared by every request task in this class, so the common, retail and retail map
     * handlers are all registered for each call, whichever endpoint it targets.
     */
    private static final ErrorHandlerChain errorHandlers= new ErrorHandlerChain();
    
    static {
        errorHandlers.add(CommonErrorHandler.INSTANCE);
        errorHandlers.add(RetailException.ERROR_HANDLER);
        errorHandlers.add(RetailMapException.ERROR_HANDLER);
    }

    private LocationApi () {};

    public static GeofenceEvent getLocationData(Context context, final LocationData locationData) 
            throws UbeeException {
        PermissionActivityHolder.init(context);
        return RequestExecutor.execute(new ResponseRequestTask<GeofenceEvent>(errorHandlers) {
            @Override
            public GeofenceEvent parseResponse(byte[] data) 
                    throws Throwable {
                // The parsed JSON object is passed whole to the GeofenceEvent constructor.
                JSONObject jsonResponse = ResponseParsers.JsonParser.parse(data);
                return new GeofenceEvent(jsonResponse);
            }

            @Override
            public HttpRequest buildRequest() throws Throwable {
                // These checks run when RequestExecutor calls buildRequest, not when
                // getLocationData is entered.
                Preconditions.checkNotNull(locationData, "LocationData");
                EmptyCheck.check(SingletonProvider.getGatewayConfig(PermissionActivityHolder.getContext()));
                JsonHttpRequest request = new JsonHttpRequest(PermissionActivityHolder.getContext(), ApiUrls.getLocationLocate());
                // Gets the gateway config's token from its token url when it has none yet.
                RequestExecutor.getAuthenticator(PermissionActivityHolder.getContext(), SingletonProvider.getGatewayConfig(PermissionActivityHolder.getContext())).authenticate(request);
                
                // The token is copied into locationData after authenticate, so the serialized
                // message carries the gateway config's token as authenticate left it; the proto is
                // built only after this line for the same reason.
                locationData.setAuthToken(SingletonProvider.getGatewayConfig(PermissionActivityHolder.getContext()).getAuthToken());
                LocationProto.LocateRequest locationDataProto = locationData.toProto();
                
                // The body is the serialized protobuf LocateRequest, while the reply is read as
                // JSON.
                request.setBody(locationDataProto.toByteArray());
                return request;
            }
        });
    }
    
    /**
     * Finds the address of specified geo-coordinate.
     * 
     * @param context
     * @param latitude
     * @param longitude
     * @return the address, or null if none was found
     */
    @Nullable
    public static LocationAddress findAddress(Context context, double latitude, double longitude) {
        
        PermissionActivityHolder.init(context);
        // The unsynchronized test skips the lock once the cache exists, and the second test inside
        // the lock stops two racing threads from each creating a cache.
        if(cache == null){
            synchronized (LocationApi.class) {
                if (cache == null) {
                    cache = new AddressCache();
                }
            }
        }
        
        // A cache hit is returned as is; on a miss, AddressLookup is asked and its Address, if
        // any, is wrapped in a LocationAddress.
        LocationAddress address = cache.get(latitude, longitude);
        boolean fromCache = address != null;
        if (address == null) {
            Address geoAddress = AddressLookup.find(PermissionActivityHolder.getContext(), latitude, longitude);
            if (geoAddress != null) {
                address = new LocationAddress(geoAddress);
            }
        }
        
        // Only fresh, non-null lookups are stored, so a hit is not written again and a coordinate
        // with no address is looked up again on every call.
        if (!fromCache && address != null && cache != null) {
            cache.put(address, latitude, longitude);
        }
        return address;
    }
    
    public static RetailMapImage getRetailMap(Context context, final String retailId, 
            final String retailMapId, final boolean useCache) 
                    throws UbeeException {
        PermissionActivityHolder.init(context);
        // Runs before execute, so missing maps authorization throws MapsAuthorizationException
        // straight to the caller without building any request.
        checkMapsAuthorization(PermissionActivityHolder.getContext());
        return RequestExecutor.execute(new ResponseRequestTask<RetailMapImage>(errorHandlers) {
           
            @Override
            public RetailMapImage parseResponse(byte [] data) throws Throwable {
                return new RetailMapImage(data);
            }
            
            @Override
            public HttpRequest buildRequest() throws Throwable {
                Preconditions.checkNotEmpty(retailId, "Retail Id");
                Preconditions.checkNotEmpty(retailMapId, "RetailMap Id");
           
                String url = ApiUrls.getRetailMapSvg(retailId, retailMapId).getUrl();
                // A plain HttpRequest with default headers is used, and the response bytes go
                // unparsed to RetailMapImage.
                HttpRequest getImageRequest = new HttpRequest(PermissionActivityHolder.getContext(), url);
                getImageRequest.addHeaders(RequestHeaders.defaultHeaders());
                // Both policies key the cache on the same URL; useCache true picks DEFAULT and
                // false picks FORCE_UPDATE.
                getImageRequest.setCacheOptions(useCache ? new HttpCacheOptions(url, HttpCacheOptions.Policy.DEFAULT) :
                    new HttpCacheOptions(url, HttpCacheOptions.Policy.FORCE_UPDATE));
                return getImageRequest;
            }
            
            @Override
            public Authenticator<?> getAuthenticator() {
                // Only the maps calls supply an authenticator, built from the current gateway
                // config. getRetail does not override it; getLocationData runs it while building.
                return RequestExecutor.getAuthenticator(PermissionActivityHolder.getContext(), SingletonProvider.getGatewayConfig(PermissionActivityHolder.getContext()));
            }
        });
    }
    
    public static JSONObject getRetail(Context context, final String retailId) 
            throws UbeeException {
        PermissionActivityHolder.init(context);
        // ParamRequestTask is used with no parseResponse or getAuthenticator override and no maps
        // authorization check; the only checks here are a non-empty retail id and a gateway config
        // passed to EmptyCheck.
        return RequestExecutor.execute(new ParamRequestTask(errorHandlers) {
            
            @Override
            public HttpRequest buildRequest() throws Throwable {
                Preconditions.checkNotEmpty(retailId, "RetailId");
                EmptyCheck.check(SingletonProvider.getGatewayConfig(PermissionActivityHolder.getContext()));
                
                return new JsonHttpRequest(PermissionActivityHolder.getContext(), 
                                                    ApiUrls.getRetailNavigationData(retailId));
            }
        });
    }
    

    /**
     * Will do all the tests necessary to ensure that the authorization provided by user is the correct one
     * @param context
     * @throws MapsAuthorizationException if authorization is nor correct for mapsOauthToken. 
     */
    private static void checkMapsAuthorization(Context context) 
            throws MapsAuthorizationException {
        /*
         * will check if found gatewayAuthorization is the same as provided by mapsOauthToken
         * if different an exception will be thrown
         */
        if(SingletonProvider.getGatewayConfig(context) == null ||
                !SingletonProvider.getGatewayConfig(context).getTokenUrl().equals(ApiUrls.mapsOauthToken.getUrl())){
            // Example: a gateway config whose token URL is the ads OAuth token URL fails the
            // equals test and lands here, as does a missing config. The null test comes first, so
            // getTokenUrl is never called on null.
            throw new MapsAuthorizationException("You do not have maps authorization to request this feature");
        }
    }
    
    public static List<RetailMap> getRetailMaps (Context context, final String retailId) 
            throws UbeeException {
        PermissionActivityHolder.init(context);
        checkMapsAuthorization(PermissionActivityHolder.getContext());
        
        return RequestExecutor.execute(new ResponseRequestTask<List<RetailMap>>(errorHandlers) {
            
            @Override
            public HttpRequest buildRequest() throws Throwable {
                Preconditions.checkNotEmpty(retailId, "Retail Id");
                
                return new JsonHttpRequest(PermissionActivityHolder.getContext(), ApiUrls.getRetailMaps(retailId));
            }
            
            @Override
            public List<RetailMap> parseResponse(byte [] data) 
                    throws Throwable{
                JSONObject jsonResponse = ResponseParsers.JsonParser.parse(data);
                // getJSONArray throws JSONException if the retail_maps key is missing or is not an
                // array, so such a reply fails parsing instead of giving an empty list.
                JSONArray retailMapArray = jsonResponse.getJSONArray("retail_maps");
                
                return RetailMap.parseListFromJSONArray(retailMapArray);
            }
            
            @Override
            public Authenticator<?> getAuthenticator() {
                // Same authenticator as getRetailMap, built from the gateway config read when this
                // method is called.
                return RequestExecutor.getAuthenticator(PermissionActivityHolder.getContext(), SingletonProvider.getGatewayConfig(PermissionActivityHolder.getContext()));
            }
        });
    }
}
