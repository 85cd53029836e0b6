/*
 * Shows the device's photos in a grid together with native ads, and turns a single tap on a photo
 * into the editor's source picture. Native ads are requested as one batch and passed to the grid
 * as a list; a banner is added only when a string resource says ON. A tapped photo is decoded,
 * rotated by its EXIF data into Constants' captureBitmap through AsyncHelper, and then
 * EditorActivity opens while this screen finishes.
 */
package com.zallalin.live.stickers;

import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.zallalin.live.stickers.helpers.Constants;
import com.zallalin.live.stickers.helpers.ExifUtil;
import com.zallalin.live.stickers.helpers.ImageHelper;
import com.zallalin.live.stickers.helpers.async.AsyncHelper;
import com.zallalin.live.stickers.helpers.async.IOnAsyncTaskListener;

import java.util.ArrayList;

import me.gallery.PickConfig;
import me.gallery.adapter.ThumbPhotoAdapter;
import me.gallery.model.NativeSettings;
import me.gallery.model.Photo;
import me.gallery.views.CustomPickPhotoView;

public class GalleryActivity extends AppCompatActivity implements ThumbPhotoAdapter.IItemsListener,
    CustomPickPhotoView.IProgressSetter {

    AdLoader adLoader;
    /**
     * Collects every ad the loader delivers; the whole list is passed to the grid on each refresh.
     */
    ArrayList<UnifiedNativeAd> mUnifiedNativeAds = new ArrayList<>();
    private CustomPickPhotoView gridGallery;
    private RelativeLayout progressBar, container;

    private void findViews() {
        container = findViewById(R.id.container);
        progressBar = findViewById(R.id.progressBar);
        gridGallery = findViewById(R.id.gridGallery);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_gallery);

        findViews();

        // Each loaded native ad arrives in its own callback. The grid is refreshed only once the
        // loader has stopped loading, so it gets the whole batch in one call instead of once per
        // ad; when the batch's last request fails, the failure callback hands over what loaded.
        adLoader = new AdLoader.Builder(this, getString(R.string.nativeAdId))
                .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                        mUnifiedNativeAds.add(unifiedNativeAd);
                        if (!adLoader.isLoading()) {
                            gridGallery.refreshNativeAds(mUnifiedNativeAds);
                        }
                    }
                }).withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        // When none loaded, the grid is left unchanged.
                        if (!adLoader.isLoading() && !mUnifiedNativeAds.isEmpty()) {
                            gridGallery.refreshNativeAds(mUnifiedNativeAds);
                        }
                    }
                }).withNativeAdOptions(new NativeAdOptions.Builder().build())
                .build();

        // Requests up to 5 native ads in one batch; the callbacks above fill mUnifiedNativeAds.
        adLoader.loadAds(new AdRequest.Builder().build(), 5);

        if (gridGallery != null) {
            // The grid reports progress through this activity's IProgressSetter methods, which are
            // empty here.
            gridGallery.setProgressSetter(this);
            gridGallery.setup(CustomPickPhotoView.TYPE.GALLERY_WITH_IMAGES, null, 0, 4, PickConfig.MODE_SINGLE_PICK, 1, true, -1, -1, 0, 7, 2);
        }

        // The native ad cell colours, CTA stroke and CTA corner radius are read from colour and
        // boolean resources and handed to the grid.
        NativeSettings nativeSettings = new NativeSettings(this);
        nativeSettings.setNativeBgdColor(ContextCompat.getColor(this, R.color.adGalleryBgdColor));
        nativeSettings.setNativeTitleColor(ContextCompat.getColor(this, R.color.adGalleryTitleColor));
        nativeSettings.setNativeCtaTextColor(ContextCompat.getColor(this, R.color.adGalleryCtaTextColor));
        nativeSettings.setNativeCtaBgdColor(ContextCompat.getColor(this, R.color.adGalleryCtaBgdColor));
        nativeSettings.setNativeCtaStroke(getResources().getBoolean(R.bool.adGalleryCtaStroke));
        nativeSettings.setNativeCtaStrokeColor(ContextCompat.getColor(this, R.color.adGalleryCtaStrokeColor));
        nativeSettings.setNativeCtaRadius(getResources().getBoolean(R.bool.adGalleryCtaRadius));
        gridGallery.setNativeSettings(nativeSettings);

        container.setBackgroundColor(ContextCompat.getColor(this, R.color.galleryBackgroundColor));

        initAdMobBanner(findViewById(R.id.adView), getString(R.string.adMob_banner_gallery_activity));
    }

    private void initAdMobBanner(RelativeLayout ad_Layout, String adMob_on_off) {
        // The switch is a string resource compared without regard to case; any value other than ON
        // adds no view and loads no banner.
        if (adMob_on_off.equalsIgnoreCase("ON")) {
            AdView adView = new AdView(this);
            adView.setAdSize(AdSize.SMART_BANNER);
            adView.setAdUnitId(getString(R.string.banner));
            ad_Layout.addView(adView);
            adView.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * Stops a second tap from starting another decode while the first runs. It is never reset,
     * because the activity finishes after the first pick.
     */
    boolean clicked = false;

    @Override
    public void itemSingleClicked(final Object selectedItem) {
        // Only Photo items act; any other selected item is ignored.
        if (selectedItem instanceof Photo) {
            if (!clicked) {
                clicked = true;
                new AsyncHelper(new IOnAsyncTaskListener() {
                    @Override
                    public void onStart() {
                        progressBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void inProgress() {
                        // Builds the MediaStore content URI from the photo's id; for example, id
                        // 42 gives the external images URI with /42 appended.
                        Uri selectedImage = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ((Photo)selectedItem).getId());

                        //Setting captureBitmap image same as selected image
                        Constants.getInstance().captureBitmap = ImageHelper.decodeSampledBitmapFromResource(GalleryActivity.this, selectedImage, 500, 500);
                        // Rotates the decoded bitmap by the image's EXIF orientation. This step
                        // must follow the decode because it takes the decoded bitmap as input.
                        Constants.getInstance().captureBitmap = ExifUtil.rotateBitmap(GalleryActivity.this, selectedImage, Constants.getInstance().captureBitmap);
                    }

                    @Override
                    public void onFinish() {
                        Intent intent = new Intent(GalleryActivity.this, EditorActivity.class);
                        startActivity(intent);
                        // Finishing removes the gallery from the back stack, so leaving the editor
                        // does not return here.
                        finish();
                    }
                });
            }
        }
    }

    /**
     * This and the remaining selection and progress callbacks are required by the two interfaces
     * but do nothing. This screen reacts only to single clicks and shows its own overlay while
     * decoding.
     */
    @Override
    public void itemClick(Object selectedItem) {
    }

    @Override
    public void itemNumOverflow(Object item) {
    }

    @Override
    public void itemSelected(Object selectedItem) {
    }

    @Override
    public void itemDeselected(Object selectedItem) {
    }

    @Override
    public void itemMaxReached(Object selectedItem) {

    }

    @Override
    public void allSelected() {

    }

    @Override
    public void allSelectedFromResources() {

    }

    @Override
    public void allSelectedFromGallery() {

    }

    @Override
    public void dataReady() {

    }

    @Override
    public void startProgressBar() {
    }

    @Override
    public void stopProgressBar() {
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Stops the grid only when the activity is being finished, not when it only moves to the
        // background.
        if (gridGallery != null && isFinishing()) {
            gridGallery.stop();
        }
    }
}
