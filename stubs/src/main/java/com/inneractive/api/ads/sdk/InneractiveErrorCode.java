// Stand-in for the Inneractive SDK's error codes (an ad service): why a load failed.
package com.inneractive.api.ads.sdk;

public enum InneractiveErrorCode { NO_FILL, INVALID_INPUT }
