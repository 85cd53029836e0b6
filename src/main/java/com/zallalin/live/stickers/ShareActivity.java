/*
 * Shows the finished image held in Constants and lets the user save it to the gallery or share it
 * through a chosen app. Interstitial ads appear by chance after a save, after a share and when
 * leaving. Each action sets clicked so further taps are ignored until the SaveHelper or
 * ShareManager callback clears it. One interstitial is reused: when it closes, it either finishes
 * the screen if the user was leaving or loads the next ad, and it shows a pending saved-image
 * toast.
 */
package com.zallalin.live.stickers;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.constraintlayout.widget.Guideline;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.zallalin.live.stickers.helpers.Constants;
import com.zallalin.live.stickers.helpers.save.SaveHelper;
import com.zallalin.live.stickers.helpers.share.ShareManager;

import java.util.Random;

public class ShareActivity extends MasterActivity implements View.OnClickListener, SaveHelper.ISaveHelperInterface, ShareManager.IShareTaskStatus {

    private ProgressBar progressBar;
    private ImageView gallery, instagram, facebook, back;
    private ImageView imagePreview,twitter;
    private Guideline guideline4;
    private InterstitialAd interstitialAd;
    /**
     * Set when an interstitial is shown on the way out, so closing the ad finishes the activity
     * instead of loading another.
     */
    private boolean isBackClicked = false;
    /**
     * Set when the ad is shown after a save; the saved-image toast then waits until the ad is
     * closed.
     */
    private boolean savedImageMessageToShow = false;
    boolean clicked = false;
    /**
     * Kept in a field because permission results are passed on to it.
     */
    SaveHelper saveHelper;

    private void findViews() {
        back = findViewById(R.id.back);
        imagePreview = findViewById(R.id.imagePreview);
        gallery = findViewById(R.id.gallery);
        instagram = findViewById(R.id.instagram);
        facebook = findViewById(R.id.facebook);
        twitter = findViewById(R.id.twitter);
        progressBar = findViewById(R.id.progressBar);
        guideline4 = findViewById(R.id.guideline4);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        findViews();
        imagePreview.setImageBitmap(Constants.getInstance().finishBitmap);
        setOnClickListeners();
        //loading admob banner
        initAdMobBanner(findViewById(R.id.adView), getString(R.string.adMob_banner_share_activity));
        initInterstitialAd();
    }

    private void setOnClickListeners() {
        gallery.setOnClickListener(this);
        instagram.setOnClickListener(this);
        facebook.setOnClickListener(this);
        twitter.setOnClickListener(this);
        back.setOnClickListener(this);
    }

    private void initInterstitialAd() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitialId));
        interstitialAd.loadAd(new AdRequest.Builder().build());
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                if (isBackClicked) {
                    ShareActivity.this.finish();
                } else {
                    // An interstitial is shown once per load, so a new one is requested after each
                    // close to keep one ready for the next trigger.
                    interstitialAd.loadAd(new AdRequest.Builder().build());
                }
                if (savedImageMessageToShow) {
                    savedImageMessageToShow = false;
                    Toast.makeText(ShareActivity.this, getString(R.string.imageSaved), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onResume() {
        // The ShareManager singleton is told about every resume, before the base class handles it.
        ShareManager.getInstance().onResume();
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        // All five buttons share one guard. saveFinish, saveFailed or onShareTaskFinished clears
        // it for save and share taps.
        if(clicked == false) {
            clicked = true;
            switch (view.getId()) {
                case R.id.gallery: {
                    saveHelper = new SaveHelper(this);
                    saveHelper.save(Constants.getInstance().finishBitmap);
                    break;
                }
                case R.id.instagram: {
                    // The singleton manager is initialised again on every share tap with this
                    // activity, the image, a store link built from the package name, and the
                    // message and title strings. The next call picks the target app by package
                    // name.
                    ShareManager.getInstance().initShareManager(ShareActivity.this, Constants.getInstance().finishBitmap, "https://play.google.com/store/apps/details?id=" + getPackageName(), getString(R.string.message), getString(R.string.title));
                    ShareManager.getInstance().shareViaSocialNetworks("com.instagram.android");
                    break;
                }
                case R.id.facebook: {
                    ShareManager.getInstance().initShareManager(ShareActivity.this, Constants.getInstance().finishBitmap, "https://play.google.com/store/apps/details?id=" + getPackageName(), getString(R.string.message), getString(R.string.title));
                    ShareManager.getInstance().shareViaSocialNetworks("com.facebook.katana");
                    break;
                }
                case R.id.twitter: {
                    ShareManager.getInstance().initShareManager(ShareActivity.this, Constants.getInstance().finishBitmap, "https://play.google.com/store/apps/details?id=" + getPackageName(), getString(R.string.message), getString(R.string.title));
                    ShareManager.getInstance().shareViaSocialNetworks("com.twitter.android");
                    break;
                }
                case R.id.back: {
                    // Leaving needs no callback, so the guard is cleared at once.
                    clicked = false;
                    // The frequency works as a percentage: nextInt(100) gives 0 to 99, so a value
                    // of 30 shows the ad on about 30 of 100 presses. A value of 0 never shows it,
                    // and 100 or more shows it whenever an ad is loaded.
                    if(getResources().getInteger(R.integer.shareScreenBackInterstitialFrequency) > new Random().nextInt(100) && interstitialAd.isLoaded()){
                        isBackClicked = true;
                        interstitialAd.show();
                    }
                    else {
                        finish();
                    }
                    break;
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results reach the SaveHelper only after a save has been started on this
        // screen.
        if(saveHelper != null){
            saveHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void saveStart() {
        if (progressBar != null) progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void saveFinish() {
        if (progressBar != null) progressBar.setVisibility(View.GONE);
        // Uses the same percentage test with the save frequency; when no ad is shown,
        // savedImageMessageToShow stays false.
        if(getResources().getInteger(R.integer.saveInterstitialFrequency) > new Random().nextInt(100) && interstitialAd.isLoaded()){
            savedImageMessageToShow = true;
            interstitialAd.show();
        }
        clicked = false;
    }

    @Override
    public void saveFailed() {
        if (progressBar != null) progressBar.setVisibility(View.GONE);
        clicked = false;
    }

    @Override
    public void onShareTaskFinished(boolean isSucess, String action) {
        // The guard is cleared whether or not the share succeeded.
        clicked = false;
        if(getResources().getInteger(R.integer.shareInterstitialFrequency) > new Random().nextInt(100) && interstitialAd.isLoaded()){
            interstitialAd.show();
        }
    }

    @Override
    public void onBackPressed() {
        // Uses the same test as the back button; without an ad, the normal back handling closes
        // the activity.
        if(getResources().getInteger(R.integer.shareScreenBackInterstitialFrequency) > new Random().nextInt(100) && interstitialAd.isLoaded()){
            isBackClicked = true;
            interstitialAd.show();
        }
        else {
            super.onBackPressed();
        }
    }
}
