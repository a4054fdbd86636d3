package in.ubee.private_;

/**
 * Gets a request the OAuth token of its credentials (AdsConfig.getTokenUrl) and attaches it.
 */
public abstract class Authenticator<T> {
}
