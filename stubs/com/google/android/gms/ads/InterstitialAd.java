/*
 * Stand-in for Google Mobile Ads (not served by any registry here): only the members the app
 * calls. The ad service is not rebuilt: nothing ever fills unless a test calls
 * InterstitialAd.setTestFill(true).
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private static boolean testFill = false;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AdListener listener;
    private String adUnitId;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    /** For tests only: makes later loads fill, so the app's after-the-ad paths can be run. */
    public static void setTestFill(boolean fill) {
        testFill = fill;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** Answers on the main looper, as the real service does. */
    public void loadAd(AdRequest request) {
        // No ad unit id is checked here; the real ad throws when none was set.
        mainHandler.post(() -> {
            loaded = testFill;
            if (listener == null)
                return;
            if (loaded)
                listener.onAdLoaded();
            else
                listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Opens a filled ad, which the user closes on the next turn of the main looper. */
    public void show() {
        if (!loaded)
            return;
        loaded = false;
        mainHandler.post(() -> {
            if (listener != null)
                listener.onAdClosed();
        });
    }
}
