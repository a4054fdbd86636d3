/*
 * Builds the HTTP endpoints of the ads, maps and location services as SignedUrl objects from three
 * base URLs chosen in a static block. Path templates are held as static SignedUrl fields. The
 * retail getters build a new SignedUrl from a template, pass their ids to format and sign it,
 * while some other getters return the shared field itself, signed or unsigned. LocationApi builds
 * its requests from getters here and compares gateway token URLs against mapsOauthToken.
 * Configuration file endpoints are fixed GET URLs, created unsigned on each call.
 */
package in.ubee.api.communication;

import in.ubee.private_.SignedUrl;

/**
 * A collection of url templates.
 * 
 */
public final class ApiUrls {
    /**
     * Set only by the static block below; every SignedUrl field concatenates one of these three
     * prefixes.
     */
    private static String adsBaseUrl;
    private static String mapsBaseUrl;
    private static String locationBaseUrl;
    static {
        // the build environment is fixed here
        switch (3) {
        case 1:
            adsBaseUrl = "http://192.168.2.117:8080/api/v3";
            mapsBaseUrl = "https://maps.sdk-vendor.example/api/v1";
            locationBaseUrl = "https://location.sdk-vendor.example/v2";
            break;
        // The switch value is the constant 3, so this branch is the one that runs, setting all
        // three base URLs.
        case 3:
        case 4:
            adsBaseUrl = "https://ads.sdk-vendor.example/api/v3";
            mapsBaseUrl = "https://maps.sdk-vendor.example/api/v1";
            locationBaseUrl = "https://location.sdk-vendor.example/v2";
            break;
        default:
            adsBaseUrl = "https://ads.sdk-vendor.example/api/v3";
            mapsBaseUrl = "https://maps.sdk-vendor.example/api/v1";
            locationBaseUrl = "https://location.sdk-vendor.example/v2";
            break;
        }
    }
    
    /**
     * Static initializers run in textual order, so this field sees the base URLs already set by
     * the block above. Moved above the block, the concatenation would read null and give a path
     * starting with the text null. LocationApi compares a gateway config's token URL with this
     * field's URL to allow maps calls.
     */
    public static final SignedUrl mapsOauthToken = SignedUrl.post(mapsBaseUrl + "/oauth/token");
    
    /**
     * %s pattern markings are used on these urls, you should replace them with appropriate values when performing requests
     */
    private static final SignedUrl retails = SignedUrl.get(mapsBaseUrl + "/retails");
    /**
     * Holds one %s slot; getRetailImage fills it by passing the retail id to format.
     */
    private static final SignedUrl retailImage = SignedUrl.get(mapsBaseUrl + "/retails/%s/image");
    private static final SignedUrl retailThumbImage = SignedUrl.get(mapsBaseUrl + "/retails/%s/image/thumb");
    private static final SignedUrl retailNavigationData = SignedUrl.get(mapsBaseUrl + "/retails/%s/navigation_data");
    private static final SignedUrl retailNavigationGraph = SignedUrl.get(mapsBaseUrl + "/retails/%s/navigation_graph");
    
    private static final SignedUrl crowdFingerprints = SignedUrl.post(mapsBaseUrl + "/crowd/fingerprints");
    
    private static final SignedUrl retailMaps = SignedUrl.get(mapsBaseUrl + "/retails/%s/retail_maps");
    /**
     * Two %s slots; getRetailMapSvg passes the retail id first and the map id second, so swapping
     * its arguments would put each id in the other's path segment.
     */
    private static final SignedUrl retailMapSvg = SignedUrl.get(mapsBaseUrl + "/retails/%s/retail_maps/%s/image/svg");
    
    private static final SignedUrl retailAreas = SignedUrl.get(mapsBaseUrl + "/retails/%s/areas");

    public static final SignedUrl adsOauthToken = SignedUrl.post(adsBaseUrl + "/oauth/token");
    
    /**
     * getAdFor returns this instance as it is, with no new SignedUrl and no sign call, unlike the
     * retail getters.
     */
    private static final SignedUrl adFor = SignedUrl.post(adsBaseUrl + "/ad_for");
    
    private static final SignedUrl feed = SignedUrl.post(adsBaseUrl + "/feed");
    
    private static final SignedUrl categories = SignedUrl.get(adsBaseUrl + "/categories");
    
    private static final SignedUrl geofences = SignedUrl.get(adsBaseUrl + "/geofences");
    
    public static final SignedUrl visitGeofences = SignedUrl.post(adsBaseUrl + "/visit_geofences");
    
    private static final SignedUrl locationLocate = SignedUrl.post(locationBaseUrl + "/location/locate");
    
    private static final SignedUrl userData = SignedUrl.post(adsBaseUrl + "/user_data");

    private static final SignedUrl errors = SignedUrl.post(adsBaseUrl + "/errors");
    
    /**
     * Gets all retails.
     */
    public static SignedUrl getRetails() {
        return new SignedUrl(retails).sign();
    }

    /**
     * Gets a specific retail image.
     */
    public static SignedUrl getRetailImage(String retailId) {
        // Each call builds a new SignedUrl from the template before format and sign, so the
        // template field is only handed to the constructor.
        return new SignedUrl(retailImage).format(retailId).sign();
    }

   
    /**
     * Creates a url for location retail 
     * @param latitude latitude
     * @param limit maximun number of results
     */
    public static SignedUrl getNearbyLocations(String nearbyLocationsUrlTemplate, double latitude, double longitude, int limit) {
        // Placeholders are filled with String.valueOf, and String.replace swaps every occurrence:
        // for latitude -23.5 and limit 10, the text lat={lat} becomes lat=-23.5 and {limit}
        // becomes 10. A very small double such as 0.0001 prints as 1.0E-4. A placeholder absent
        // from the template leaves the template unchanged, and a null template throws
        // NullPointerException on the first replace.
        String urlTemplate = nearbyLocationsUrlTemplate.replace("{lat}", String.valueOf(latitude));
        urlTemplate = urlTemplate.replace("{lng}", String.valueOf(longitude));
        urlTemplate = urlTemplate.replace("{limit}", String.valueOf(limit));
        
        return new SignedUrl(SignedUrl.GET, urlTemplate).sign();
    }
    
    /**
     * gets the retailMapSvg image url fof retailId and retailMapId
     */
    public static SignedUrl getRetailMapSvg(String retailId, String retailMapId) {
        return new SignedUrl(retailMapSvg).format(retailId, retailMapId).sign();
    }
    
    /**
     * Get the crowd Fingerprints url
     */
    public static SignedUrl getCrowdFingerprints() {
        return new SignedUrl(crowdFingerprints).sign();
    }

    /**
     * gets the retailThumb image url for for retailId
     */
    public static SignedUrl getRetailThumbImage(String retailId) {
        return new SignedUrl(retailThumbImage).format(retailId).sign();
    }

   
    /**
     * gets the AdFor url endpoint.
     */
    public static SignedUrl getAdFor() {
        return adFor;
    }

    /**
     * gets the URL for Retail navigation data.
     * @return url for retailData
     */
    public static SignedUrl getRetailNavigationData(String retailId) {
        return new SignedUrl(retailNavigationData).format(retailId).sign();
    }

    public static SignedUrl getFeed() {
        return feed;
    }

    public static SignedUrl getRetailNavigationGraph(String retailId) {
        return new SignedUrl(retailNavigationGraph).format(retailId).sign();
    }

    public static SignedUrl getCategories() {
        return categories;
    }

    public static SignedUrl getRetailMaps(String retailId) {
        return new SignedUrl(retailMaps).format(retailId).sign();
    }

    public static SignedUrl getGeofences() {
        return geofences;
    }

    public static SignedUrl getRetailAreas(String retailId) {
        return new SignedUrl(retailAreas).format(retailId).sign();
    }
    
    public static SignedUrl getLocationLocate(){
        return locationLocate.sign();
    }

    public static SignedUrl getUserData() {
        return userData.sign();
    }

    public static SignedUrl getErrors() {
        return errors;
    }
    
  
    public static SignedUrl getCrowdsourcingConfig() {
        return new SignedUrl(SignedUrl.GET, "https://s3.amazonaws.com/mobile-api/Android/1.11/Config/crowdsourcing.conf");
    }
    
    public static SignedUrl getServiceConfig() {
        return new SignedUrl(SignedUrl.GET, "https://s3.amazonaws.com/mobile-api/Android/1.11/Config/service.conf");
    }
    
    public static SignedUrl getLocationConfig() {
        return new SignedUrl(SignedUrl.GET, "https://s3.amazonaws.com/mobile-api/Android/1.11/Config/location.conf");
    }
    
    public static SignedUrl getScanConfig() {
        return new SignedUrl(SignedUrl.GET, "https://s3.amazonaws.com/mobile-api/Android/1.11/Config/scan.conf");
    }
    
    public static SignedUrl getUserDataConfig() {
        return new SignedUrl(SignedUrl.GET, "https://s3.amazonaws.com/mobile-api/Android/1.11/Config/user_data.conf");
    }
}
