/*
 * Each call returns a new InfoRequestDebug.Builder, so two requests never share a builder.
 */
package com.velneza.sdk.rest;

import com.velneza.sdk.view.VelneZa;

/**
 * Starts the builder of a match request, with the SDK version already set.
 */
public class InfoRequestFactory {

    public InfoRequest.Builder createInfoRequestBuilder() {
        return new InfoRequestDebug.Builder().setSdkVersion(VelneZa.getSdkVersion());
    }
}
