/*
 * Stand-in for Google Mobile Ads (not served by any registry here): only the members the app
 * calls. The ad service is not rebuilt: nothing ever fills unless a test calls
 * InterstitialAd.setTestFill(true).
 */
package com.google.android.gms.ads;

public class AdRequest {
    /** The error code every load answers with: the stand-in has no ads to serve. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
