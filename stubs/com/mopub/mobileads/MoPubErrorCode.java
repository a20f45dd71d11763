/*
 * Stand-in for MoPub's load error codes (an ad service, not rebuilt).
 */
package com.mopub.mobileads;

public enum MoPubErrorCode {
    MISSING_AD_UNIT_ID
}
