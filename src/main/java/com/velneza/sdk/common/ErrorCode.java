/*
 * Passed to the onAdFailed and onFailure callbacks and written into log messages.
 */
package com.velneza.sdk.common;

/**
 * Outcome of an ad server request or an ad load.
 */
public enum ErrorCode {
    NO_ERROR,
    INVALID_REQUEST,
    RESPONSE_READ_ERROR,
    RESPONSE_NO_MATCH_ERROR,
    RESPONSE_INVALID_STATUS,
    TEST_FILE_FAILED_TO_LOAD,
    TEST_FILE_TOO_LARGE
}
