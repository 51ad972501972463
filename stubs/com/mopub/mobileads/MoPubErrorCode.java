/* Stand-in for the MoPub SDK's error codes (an ad service not rebuilt here): the codes the stand-ins use. */
package com.mopub.mobileads;

public enum MoPubErrorCode {
    MISSING_AD_UNIT_ID,
    VIDEO_NOT_AVAILABLE
}
