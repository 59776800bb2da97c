/*
 * A code only, with no message.
 */
package com.facebook.ads;

/**
 * Stand-in for Facebook Audience Network's AdError (the ad service is not rebuilt here).
 */
public class AdError {

    private final int errorCode;

    public AdError(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
