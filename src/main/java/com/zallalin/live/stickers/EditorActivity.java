/*
 * Lets the user dress a captured photo with face stickers and sends the finished picture to the
 * share screen. Four category buttons (eyes, nose, head, lips) choose which kind of sticker the
 * previous and next arrows cycle through. The photo arrives through the shared Constants
 * instance's captureBitmap, and the result leaves through its finishBitmap before ShareActivity
 * starts. The active category and each category's current index are static fields on Constants, so
 * the buttons, the arrows, taps on placed stickers and onResume all read and write the same state.
 * Cancel, done, the arrows and back each roll a resource-set percentage chance to show the
 * interstitial first.
 */
package com.zallalin.live.stickers;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.zallalin.live.stickers.customComponents.StickersArea;
import com.zallalin.live.stickers.helpers.Constants;

import java.util.Random;

public class EditorActivity extends MasterActivity implements View.OnClickListener, StickersArea.OnSelectInterface {

    private StickersArea stickersArea;

    private ImageView nosesBtn, eyesBtn, headBtn, lipsBtn;

    public RelativeLayout progressBar;

    private ImageView cancel, done, next, prev;

    private InterstitialAd interstitialAd;

    /**
     * Set just before the interstitial is shown, so onAdClosed knows which held-back action to run
     * once the ad is dismissed.
     */
    private boolean isCancelClicked = false, isDoneClicked = false, isBackClicked = false;

    private void findViews() {
        stickersArea = findViewById(R.id.stickersArea);

        cancel = findViewById(R.id.cancel);
        done = findViewById(R.id.done);

        next = findViewById(R.id.next);
        prev = findViewById(R.id.prev);

        nosesBtn = findViewById(R.id.nosesBtn);
        eyesBtn = findViewById(R.id.eyesBtn);
        headBtn = findViewById(R.id.headBtn);
        lipsBtn = findViewById(R.id.lipsBtn);

        progressBar = findViewById(R.id.progressBar);
        // The empty listener makes the overlay clickable, so taps while it is visible are consumed
        // instead of reaching the editor beneath it.
        if (progressBar != null) {
            progressBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_editor);

        findViews();

        stickersArea.setListener(this);

        initClickListeners();

        setDrawable();

        initInterstitialAd();
    }

    private void initInterstitialAd() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitialId));
        interstitialAd.loadAd(new AdRequest.Builder().build());
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Cancel or back was held back for the ad, so the editor closes now; otherwise the
                // next ad is loaded so a later tap can show one.
                if (isCancelClicked || isBackClicked)
                    finish();
                else
                    interstitialAd.loadAd(new AdRequest.Builder().build());

                // Done runs the same capture-and-share steps as the no-ad branch of onClick, and
                // the flag is cleared first so a later ad close does not repeat them.
                if (isDoneClicked) {
                    isDoneClicked = false;
                    stickersArea.nothingSelected();
                    Constants.getInstance().finishBitmap = loadBitmapFromView(stickersArea);
                    startActivity(new Intent(EditorActivity.this, ShareActivity.class));
                }
            }
        });
    }

    private void setDrawable() {
        // A category is offered only when it has more than one sticker, since with 0 or 1 the
        // arrows have nothing to switch to; otherwise its button is removed from the layout with
        // GONE.
        if (Constants.COUNT_LIPS > 1)
            lipsBtn.setImageResource(getRes("lips_btn"));
        else
            lipsBtn.setVisibility(View.GONE);

        if (Constants.COUNT_HEAD > 1)
            headBtn.setImageResource(getRes("head_btn"));
        else
            headBtn.setVisibility(View.GONE);

        if (Constants.COUNT_EYES > 1)
            eyesBtn.setImageResource(getRes("eyes_btn"));
        else
            eyesBtn.setVisibility(View.GONE);

        if (Constants.COUNT_NOSE > 1)
            nosesBtn.setImageResource(getRes("noses_btn"));
        else
            nosesBtn.setVisibility(View.GONE);
    }

    private void initClickListeners() {
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The frequency is a percentage: nextInt(100) gives 0 to 99, so a value of 30
                // shows the ad on draws 0 to 29, about 30% of taps. A value of 0 never shows it
                // and 100 always does, if an ad has loaded; without the ad the editor closes at
                // once.
                if (getResources().getInteger(R.integer.cancelInterstitialFrequency) >
                        (new Random()).nextInt(100) && interstitialAd.isLoaded()) {
                    isCancelClicked = true;
                    interstitialAd.show();
                } else
                    finish();
            }
        });

        // The remaining controls share the activity's onClick, which switches on the view id.
        done.setOnClickListener(this);

        prev.setOnClickListener(this);
        next.setOnClickListener(this);
        eyesBtn.setOnClickListener(this);
        nosesBtn.setOnClickListener(this);
        headBtn.setOnClickListener(this);
        lipsBtn.setOnClickListener(this);
    }

    // Modes: 0 eyes, 1 nose, 2 head, 3 lips
    @Override
    protected void onFirstInit() {
        super.onFirstInit();

        stickersArea.setEditorActivity(EditorActivity.this);

        // Copies the view's current size into StickersArea; both values are 0 if the view has not
        // yet been laid out.
        stickersArea.setWidth(stickersArea.getWidth());
        stickersArea.setHeight(stickersArea.getHeight());
        stickersArea.setBitmap(Constants.getInstance().captureBitmap);
        // Dims every button, then lights the first category with more than one sticker, checked in
        // the order eyes, head, nose, lips. If none qualifies, MODE keeps its previous value and
        // every button stays dimmed.
        clearAllModes();

        if (Constants.COUNT_EYES > 1) {
            Constants.MODE = Constants.EYES;
            eyesBtn.setAlpha(1f);
        } else if (Constants.COUNT_HEAD > 1) {
            Constants.MODE = Constants.HEAD;
            headBtn.setAlpha(1f);
        } else if (Constants.COUNT_NOSE > 1) {
            Constants.MODE = Constants.NOSE;
            nosesBtn.setAlpha(1f);
        } else if (Constants.COUNT_LIPS > 1) {
            Constants.MODE = Constants.LIPS;
            lipsBtn.setAlpha(1f);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Each category button dims the others, makes its category the one the arrows act on,
            // and lights itself.
            case R.id.lipsBtn:
                clearAllModes();
                Constants.MODE = Constants.LIPS;
                lipsBtn.setAlpha(1f);
                break;

            case R.id.headBtn:
                clearAllModes();
                Constants.MODE = Constants.HEAD;
                headBtn.setAlpha(1f);
                break;

            case R.id.eyesBtn:
                clearAllModes();
                Constants.MODE = Constants.EYES;
                eyesBtn.setAlpha(1f);
                break;

            case R.id.nosesBtn:
                clearAllModes();
                Constants.MODE = Constants.NOSE;
                nosesBtn.setAlpha(1f);
                break;

            case R.id.next:
                // Moves the active category's sticker forward one, then rolls for an ad with the
                // click frequency. No flag is set, so closing that ad only loads the next one.
                changeStickerByIndex(+1);
                if (getResources().getInteger(R.integer.clickInterstitialFrequency) >
                        (new Random()).nextInt(100) && interstitialAd.isLoaded())
                    interstitialAd.show();
                break;

            case R.id.prev:
                changeStickerByIndex(-1);
                if (getResources().getInteger(R.integer.clickInterstitialFrequency) >
                        (new Random()).nextInt(100) && interstitialAd.isLoaded())
                    interstitialAd.show();
                break;

            // If the ad is shown, capture and share wait for onAdClosed; otherwise they run here.
            case R.id.done:
                if (getResources().getInteger(R.integer.doneInterstitialFrequency) >
                        (new Random()).nextInt(100) && interstitialAd.isLoaded()) {
                    isDoneClicked = true;
                    interstitialAd.show();
                } else {
                    stickersArea.nothingSelected();
                    Constants.getInstance().finishBitmap = loadBitmapFromView(stickersArea);
                    startActivity(new Intent(EditorActivity.this, ShareActivity.class));
                }
                break;
        }
    }

    //Bitmap from view
    public Bitmap loadBitmapFromView(View v) {
        // Renders the view at its current size into a new ARGB_8888 bitmap. It returns null when
        // either dimension is 0, so finishBitmap can end up null.
        int w = v.getWidth();
        int h = v.getHeight();
        Bitmap bmp = null;

        if (w > 0 && h > 0) {
            bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bmp);
            v.layout(0, 0, v.getWidth(), v.getHeight());
            v.draw(c);
        }

        return bmp;
    }

    private void clearAllModes() {
        // Half alpha marks a category as inactive; the caller sets the chosen button back to 1.
        eyesBtn.setAlpha(0.5f);
        nosesBtn.setAlpha(0.5f);
        headBtn.setAlpha(0.5f);
        lipsBtn.setAlpha(0.5f);
    }

    private void changeStickerByIndex(int i) {
        if (stickersArea != null) {
            switch (Constants.MODE) {
                case Constants.EYES:
                    // The index wraps at both ends. With COUNT_EYES 5, index 4 + 1 = 5 is reset to
                    // 0, and 0 - 1 = -1 becomes 4. The same wrap applies to each category below,
                    // and the new index is passed to StickersArea.
                    Constants.INDEX_EYES = Constants.INDEX_EYES + i;

                    if (Constants.INDEX_EYES < 0)
                        Constants.INDEX_EYES = Constants.COUNT_EYES - 1;

                    if (Constants.INDEX_EYES >= Constants.COUNT_EYES)
                        Constants.INDEX_EYES = 0;

                    stickersArea.changeStickerEyes(Constants.INDEX_EYES);
                    break;

                case Constants.NOSE:
                    Constants.INDEX_NOSE = Constants.INDEX_NOSE + i;

                    if (Constants.INDEX_NOSE < 0)
                        Constants.INDEX_NOSE = Constants.COUNT_NOSE - 1;

                    if (Constants.INDEX_NOSE >= Constants.COUNT_NOSE)
                        Constants.INDEX_NOSE = 0;

                    stickersArea.changeStickerNose(Constants.INDEX_NOSE);
                    break;

                case Constants.HEAD:
                    Constants.INDEX_HEAD = Constants.INDEX_HEAD + i;

                    if (Constants.INDEX_HEAD < 0)
                        Constants.INDEX_HEAD = Constants.COUNT_HEAD - 1;

                    if (Constants.INDEX_HEAD >= Constants.COUNT_HEAD)
                        Constants.INDEX_HEAD = 0;

                    stickersArea.changeStickerHead(Constants.INDEX_HEAD);
                    break;

                case Constants.LIPS:
                    Constants.INDEX_LIPS = Constants.INDEX_LIPS + i;

                    if (Constants.INDEX_LIPS < 0)
                        Constants.INDEX_LIPS = Constants.COUNT_LIPS - 1;

                    if (Constants.INDEX_LIPS >= Constants.COUNT_LIPS)
                        Constants.INDEX_LIPS = 0;

                    stickersArea.changeStickerLips(Constants.INDEX_LIPS);
                    break;
            }
        }
    }

    /**
     * StickersArea calls this with a tapped sticker's type; MODE and the highlight follow it, so
     * the arrows then cycle that sticker's category. The id argument is not used here.
     */
    @Override
    public void onSelectImage(int id, int type) {
        clearAllModes();

        switch (type) {
            case StickersArea.TYPE_EYES:
                Constants.MODE = Constants.EYES;
                eyesBtn.setAlpha(1f);
                break;

            case StickersArea.TYPE_HEAD:
                Constants.MODE = Constants.HEAD;
                headBtn.setAlpha(1f);
                break;

            case StickersArea.TYPE_LIPS:
                Constants.MODE = Constants.LIPS;
                lipsBtn.setAlpha(1f);
                break;

            case StickersArea.TYPE_NOSE:
                Constants.MODE = Constants.NOSE;
                nosesBtn.setAlpha(1f);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // MODE is static, so the highlight is rebuilt from it on each resume; a MODE matching no
        // case leaves the buttons as they were.
        switch (Constants.MODE) {
            case Constants.EYES:
                clearAllModes();
                eyesBtn.setAlpha(1f);
                break;

            case Constants.NOSE:
                clearAllModes();
                nosesBtn.setAlpha(1f);
                break;

            case Constants.HEAD:
                clearAllModes();
                headBtn.setAlpha(1f);
                break;

            case Constants.LIPS:
                clearAllModes();
                lipsBtn.setAlpha(1f);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Uses the same percentage roll as cancel, with the back frequency. When the ad is shown,
        // isBackClicked makes onAdClosed finish the activity.
        if (getResources().getInteger(R.integer.editorScreenBackInterstitialFrequency) >
                (new Random()).nextInt(100) && interstitialAd.isLoaded()) {
            isBackClicked = true;
            interstitialAd.show();
        } else
            super.onBackPressed();
    }
}
