/* Stand-in for the Facebook Audience Network SDK (no ad service can be had here): nothing is ever loaded or shown. */
package com.facebook.ads;

public class AdError {
    private final String errorMessage;

    public AdError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
