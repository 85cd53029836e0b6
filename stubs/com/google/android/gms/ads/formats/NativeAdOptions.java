/*
 * Stand-in for Google Mobile Ads (not served by any registry here): only the members the app
 * calls. The ad service is not rebuilt: nothing ever fills unless a test calls
 * InterstitialAd.setTestFill(true).
 */
package com.google.android.gms.ads.formats;

public class NativeAdOptions {
    private NativeAdOptions() {
    }

    public static class Builder {
        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
