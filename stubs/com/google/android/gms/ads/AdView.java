/*
 * Stand-in for Google Mobile Ads (not served by any registry here): only the members the app
 * calls. The ad service is not rebuilt: nothing ever fills unless a test calls
 * InterstitialAd.setTestFill(true).
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

/** A banner slot that stays empty, since no load ever fills. */
public class AdView extends FrameLayout {
    private AdSize adSize;
    private String adUnitId;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * Empty here; the real view fetches and shows a banner.
     */
    public void loadAd(AdRequest request) {
    }
}
