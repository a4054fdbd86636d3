/*
 * Base for objects that hold credentials of type T and add authentication to an HttpRequest.
 * Subclasses decide how, and may fail with UbeeException.
 */
package in.ubee.private_;

import in.ubee.resources.exception.UbeeException;

/**
 * Gets a request the OAuth token of its credentials (AdsConfig.getTokenUrl) and attaches it.
 */
public abstract class Authenticator<T> {

    private final T credentials;

    protected Authenticator(T credentials) {
        this.credentials = credentials;
    }

    public T getCredentials() {
        return credentials;
    }

    public abstract void authenticate(HttpRequest request) throws UbeeException;
}
