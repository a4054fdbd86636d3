/*
 * Holds the outcome of one ad server request: an HTTP status, an optional body, an error code and
 * optional headers. Failure results carry status 0 and no headers, while a received reply starts
 * as NO_ERROR and gets its body or error code filled in later through the setters.
 */
package com.velneza.sdk.rest;

import android.support.annotation.Nullable;

import com.velneza.sdk.common.ErrorCode;

import java.util.List;
import java.util.Map;

/**
 * Wraps the response of a request to the ad server
 */
public class AdApiResponse {

    private final Integer mHttpStatusCode;
    @Nullable
    private byte[] mData;
    private ErrorCode mErrorCode;

    @Nullable
    private Map<String, List<String>> mHeaders;

    /**
     * Used when no HTTP status was obtained, so the status is 0 and body and headers stay null.
     */
    public AdApiResponse(ErrorCode errorCode) {
        this(0, null, errorCode, null);
    }

    /**
     * Used for a received reply before its body is read, starting with NO_ERROR.
     */
    public AdApiResponse(Integer responseCode, @Nullable Map<String, List<String>> headers) {
        this(responseCode, null, ErrorCode.NO_ERROR, headers);
    }

    public AdApiResponse(Integer responseCode, @Nullable byte[] data, ErrorCode errorCode, @Nullable Map<String, List<String>> headers) {
        mHttpStatusCode = responseCode;
        mData = data;
        mErrorCode = errorCode;
        mHeaders = headers;
    }

    @Nullable
    public byte[] getData() {
        return mData;
    }

    public ErrorCode getErrorCode() {
        return mErrorCode;
    }

    @Nullable
    public Map<String, List<String>> getHeaders() {
        return mHeaders;
    }

    public Integer getHttpStatusCode() {
        return mHttpStatusCode;
    }

    public void setData(@Nullable byte[] bytes) {
        mData = bytes;
    }
    
    public void setErrorCode(ErrorCode errorCode) {
        mErrorCode = errorCode;
    }
}
