/*
 * A single shared factory. Each createAdApiService call returns a new AdApiServiceSimple, so no
 * caller shares a service object with another.
 */
package com.velneza.sdk.rest;

/**
 * Hands out the services that talk to the ad server.
 */
public class ApiFactory {
    private static final ApiFactory mInstance = new ApiFactory();

    public static ApiFactory getInstance() {
        return mInstance;
    }

    public AdApiServiceSimple createAdApiService() {
        return new AdApiServiceSimple();
    }
}
