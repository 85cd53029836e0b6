/*
 * Runs the start screen: a loading overlay whose progress bar fills over a fixed time while a
 * start interstitial loads, then camera and gallery buttons guarded by runtime permission checks,
 * a privacy-policy link and a banner. Two events end the loading phase, the interstitial finishing
 * its load or the countdown running out, and both call hideLoading. hideLoading stops the timer
 * and animates the bar to full. It then shows the ad only if the activity is not paused and the
 * countdown did not expire, and fades the overlay out. The clicked flag blocks further button
 * presses until a permission is denied or the activity resumes.
 */
package com.zallalin.live.stickers;

import android.Manifest;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;

import java.util.Arrays;
import java.util.List;

public class MainActivity extends MasterActivity implements View.OnClickListener {

    private ImageView cameraBtn;
    private ImageView galleryBtn;
    private ImageView logoI;
    private RelativeLayout rlNativeAdHolder;

    ConstraintLayout clRoot;
    ProgressBar pbLoading;

    InterstitialAd startInterstitial;
    /**
     * Progress built up by the countdown ticks, in milliseconds of elapsed loading time, the same
     * unit as the bar's maximum.
     */
    int progressStatus = 0;
    /**
     * Tick interval in milliseconds; each tick adds this to progressStatus, so 10000 ms of loading
     * takes about 166 ticks to fill the bar.
     */
    int loadingTick = 60;
    /**
     * Total loading time in milliseconds, also used as the bar maximum so that one progress unit
     * equals one millisecond.
     */
    int loadingDuration = 10000;
    CountDownTimer loadingTimer;

    /**
     * Set in onPause and cleared in onResume; checked before showing the start interstitial so it
     * is not shown while the screen is in the background.
     */
    boolean isPaused = false;
    /**
     * Set only when the countdown runs out; once true, hideLoading skips the interstitial, so an
     * ad that loads after the timeout is never shown.
     */
    boolean isTimerTickFinish = false;
    /**
     * Guards onClick against repeated taps; cleared when a permission is denied and in onResume,
     * when the user comes back from the opened screen.
     */
    boolean clicked = false;

    private void findViews() {
        cameraBtn = findViewById(R.id.cameraBtn);
        galleryBtn = findViewById(R.id.galleryBtn);
        logoI = findViewById(R.id.logoI);
        rlNativeAdHolder = findViewById(R.id.rlNativeAdHolder);
        pbLoading = findViewById(R.id.pbLoading);
        clRoot = findViewById(R.id.clRoot);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        //Initializing admob components
        MobileAds.initialize(this, (InitializationStatus initializationStatus) -> {
        });
        // Registers a test device ID with the ads SDK before initAdMobBanner and
        // initStartInterstitial build their requests, so requests from that device get test ads.
        List<String> testDeviceIds = Arrays.asList("008B927155735CF6DAD677344F9B89D3");
        RequestConfiguration configuration = new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
        MobileAds.setRequestConfiguration(configuration);

        // set click listeners
        findViews();
        cameraBtn.setOnClickListener(this);
        galleryBtn.setOnClickListener(this);
        TextView textView = findViewById(R.id.privacyPolicyTextView);
        // ORs in the underline flag so the paint flags already set on the view are kept.
        textView.setPaintFlags(textView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        textView.setText(getString(R.string.privacyPolicyText));
        textView.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.privacyPolicyTextColor));
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = getString(R.string.privacyPolicyUrl);
                // An empty URL resource turns the link off; the tap then does nothing.
                if (url.length() > 0) {
                    try {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(i);
                    } catch (Exception ex) {

                    }
                }
            }
        });
        //loading admob banner
        initAdMobBanner(findViewById(R.id.adView), getString(R.string.adMob_banner_main_activity));
        // The interstitial load starts before the countdown, and whichever finishes first ends the
        // loading overlay through hideLoading.
        initStartInterstitial();
        startAnimationOfProgress();
    }


    /**
     * A successful load ends the loading phase early through hideLoading; a failed load does
     * nothing here and leaves the countdown to end it.
     */
    private void initStartInterstitial() {
        startInterstitial = new InterstitialAd(this);
        startInterstitial.setAdUnitId(getString(R.string.startInterstitialId));
        startInterstitial.loadAd(new AdRequest.Builder().build());
        startInterstitial.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                hideLoading();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }
        });
    }

    /**
     * Fills pbLoading in step with elapsed time, e.g. after 50 ticks progressStatus is 3000 of
     * 10000. The <= check keeps the bar from being set past its maximum on a late tick.
     */
    private void startAnimationOfProgress() {
        pbLoading.setMax(loadingDuration);
        progressStatus = 0;
        loadingTimer = new CountDownTimer(loadingDuration, loadingTick) {
            @Override
            public void onTick(long l) {
                progressStatus = progressStatus + loadingTick;
                if (progressStatus <= loadingDuration) pbLoading.setProgress(progressStatus);
            }

            @Override
            public void onFinish() {
                // The timeout is recorded before hideLoading so its animation end callback sees it
                // and skips the interstitial.
                isTimerTickFinish = true;
                hideLoading();
            }
        }.start();
    }

    /**
     * Cancels the countdown so ticks stop moving the bar, then animates the bar from its current
     * value to its maximum over one second. Example: the ad loads at 4200 of 10000, so the
     * animator runs from 4200 to 10000. If pbLoading is null, both bounds stay 0.
     */
    private void hideLoading() {
        if (loadingTimer != null) loadingTimer.cancel();
        int progress = 0;
        int max = 0;
        if (pbLoading != null) {
            progress = pbLoading.getProgress();
            max = pbLoading.getMax();
        }
        ValueAnimator valueAnimator = ValueAnimator.ofInt(progress, max);
        valueAnimator.setDuration(1000);
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Removing the listeners makes this end callback run once for this animator.
                animator.removeAllListeners();
                // The ad is shown only while the screen is in the foreground, only if loading did
                // not time out, and only if an ad is actually loaded.
                if(!isPaused && !isTimerTickFinish && startInterstitial.isLoaded())
                    startInterstitial.show();


                // The overlay fades half a second after the bar reaches full, whether or not an ad
                // was shown.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        animateLoadingContainer();
                    }
                }, 500);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                if (pbLoading != null)
                    pbLoading.setProgress((Integer) valueAnimator.getAnimatedValue());
            }
        });
        valueAnimator.start();
    }

    /**
     * Fades clRoot to fully transparent over 300 ms. It then sets it GONE so it takes no layout
     * space and no touches.
     */
    private void animateLoadingContainer() {
        if (clRoot != null) {
            clRoot.animate().alpha(0.0f).setDuration(300).setInterpolator(new LinearInterpolator()).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // The view's property animator is shared, so its listener is cleared to keep
                    // later animations on clRoot from running this callback again.
                    clRoot.animate().setListener(null);
                    clRoot.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            clRoot.animate().start();
        }
    }

    /**
     * Handling clicks on camera and gallery buttons.
     */
    @Override
    public void onClick(View view) {
        // Only the first tap is handled. After a granted permission opens the next screen, clicked
        // stays true until onResume clears it.
        if(clicked == false) {
            clicked = true;
            switch (view.getId()) {
                case R.id.cameraBtn: {
                    // Request code 121 tags the camera request for
                    // MasterActivity.onRequestPermissionsResult. permissionAllowed runs at once if
                    // the permission is already granted, otherwise after the user grants it.
                    checkPermision(Manifest.permission.CAMERA, 121, getString(R.string.permission_camera_rationale), getString(R.string.no_camera_permission), new IPermissionInterface() {

                        @Override
                        public void permissionAllowed() {
                            Intent cameraActivityIntent = new Intent(MainActivity.this, CameraActivity.class);
                            startActivity(cameraActivityIntent);
                        }

                        @Override
                        public void permissionDenied() {
                            clicked = false;
                        }
                    });
                    break;
                }
                case R.id.galleryBtn: {
                    // Works like the camera case, with the storage permission and request code
                    // 122.
                    checkPermision(Manifest.permission.WRITE_EXTERNAL_STORAGE, 122, getString(R.string.permission_storage), getString(R.string.no_storage_permission), new IPermissionInterface() {
                        @Override
                        public void permissionAllowed() {
                            Intent galleryActivityIntent = new Intent(MainActivity.this, GalleryActivity.class);
                            startActivity(galleryActivityIntent);
                        }

                        @Override
                        public void permissionDenied() {
                            clicked = false;
                        }
                    });
                    break;
                }
            }
        }
    }

    @Override
    public void onResume() {
        // Re-enables the buttons when the user returns to this screen.
        clicked = false;
        super.onResume();
        isPaused = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        isPaused = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so its callbacks do not touch the views of a destroyed activity.
        if (loadingTimer != null) loadingTimer.cancel();
    }
}
