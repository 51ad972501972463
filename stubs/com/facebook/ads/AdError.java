/* Stand-in for Audience Network's ad error (an ad service not rebuilt here). */
package com.facebook.ads;

public class AdError {
    private final String errorMessage;

    /**
     * No getter here, unlike Audience Network's getErrorMessage.
     */
    public AdError(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
