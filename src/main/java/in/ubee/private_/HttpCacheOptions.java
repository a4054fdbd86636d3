/*
 * Pairs a cache key with a policy, both fixed at construction; either may be null, since nothing
 * here checks them.
 */
package in.ubee.private_;

/**
 * How a request uses the response cache, under which key.
 */
public class HttpCacheOptions {

    public enum Policy {
        /** A cached response is used when present. */
        DEFAULT,
        /** The server is asked again and the cache refreshed. */
        FORCE_UPDATE
    }

    private final String key;
    private final Policy policy;

    public HttpCacheOptions(String key, Policy policy) {
        this.key = key;
        this.policy = policy;
    }

    public String getKey() {
        return key;
    }

    public Policy getPolicy() {
        return policy;
    }
}
