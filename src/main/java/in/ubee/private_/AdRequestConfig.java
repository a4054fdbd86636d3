package in.ubee.private_;

import in.ubee.api.ads.AdRequest;
import in.ubee.api.ads.AdType;

/**
 * The request of one feed page: the ad request plus the token of the page and the page size.
 */
public class AdRequestConfig extends AdRequestParams {

    private final String nextToken;
    private final int pageSize;

    public AdRequestConfig(AdType adType, AdRequest adRequest, int timeout, String nextToken, int pageSize) {
        super(adType, adRequest, timeout);
        this.nextToken = nextToken;
        this.pageSize = pageSize;
    }
}
