/*
 * Drives MainActivity through its start overlay, its buttons, its banner and privacy link, and its
 * permission flow, advancing the main looper's clock by hand. A fresh activity is built before
 * each test. The listener appends "allowed " or "denied " to log, so a test can check the exact
 * order of permission callbacks as one string. Permission results are fed in by calling
 * onRequestPermissionsResult directly, and the dialogs they raise are fetched from
 * ShadowAlertDialog and clicked.
 */
package com.zallalin.live.stickers;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;
import com.zallalin.live.stickers.helpers.Constants;
import com.zallalin.live.stickers.helpers.ResourcesHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private final StringBuilder log = new StringBuilder();
    private final MasterActivity.IPermissionInterface listener = new MasterActivity.IPermissionInterface() {
        @Override
        public void permissionAllowed() {
            log.append("allowed ");
        }

        @Override
        public void permissionDenied() {
            log.append("denied ");
        }
    };

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    private void idle(long ms) {
        // Moves the looper's clock forward by ms and runs every task that falls due, with no real
        // waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private String started() {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private AlertDialog deny(String permission, int code) {
        // Feeds the activity a denial for one permission, as the system would after a request. The
        // dialog returned is the newest one shown, which can be an older dialog if this denial
        // raised none.
        activity.onRequestPermissionsResult(code, new String[]{permission}, new int[]{PackageManager.PERMISSION_DENIED});
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private int drawables(String prefix) {
        int n = 0;
        while (activity.getResources().getIdentifier(prefix + (n + 1), "drawable", activity.getPackageName()) != 0) n++;
        return n;
    }

    @Test
    public void startShowsOverlayUntilTimerEndsThenButtonsOpenScreens() {
        View clRoot = activity.findViewById(R.id.clRoot);
        ProgressBar bar = activity.findViewById(R.id.pbLoading);
        assertEquals(View.VISIBLE, clRoot.getVisibility());
        assertEquals(10000, bar.getMax());
        // At 9000 ms the 10000 ms timer has not run out, so the overlay is still up while the bar
        // has already moved.
        idle(9000);
        assertEquals(View.VISIBLE, clRoot.getVisibility());
        assertTrue(bar.getProgress() > 0);
        // timer end, 1 s bar fill, 0.5 s delay, 0.3 s fade
        idle(3000);
        // 9 s plus 3 s makes 12 s, which is past the 10 + 1 + 0.5 + 0.3 = 11.8 s the overlay
        // needs, so the bar is full and the overlay is gone.
        assertEquals(bar.getMax(), bar.getProgress());
        assertEquals(View.GONE, clRoot.getVisibility());

        // Granted up front so the buttons open their screens directly instead of asking.
        shadowOf(activity.getApplication()).grantPermissions(CAMERA, WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.cameraBtn).performClick();
        assertEquals(CameraActivity.class.getName(), started());
        // A pause and resume comes between the two clicks, as when the user comes back from the
        // camera screen.
        controller.pause().resume();
        activity.findViewById(R.id.galleryBtn).performClick();
        assertEquals(GalleryActivity.class.getName(), started());
    }

    @Test
    public void applicationCountsEachPartsDrawablesPlusOne() {
        assertEquals(drawables("eyes_") + 1, Constants.COUNT_EYES);
        assertEquals(drawables("nose_") + 1, Constants.COUNT_NOSE);
        assertEquals(drawables("head_") + 1, Constants.COUNT_HEAD);
        assertEquals(drawables("mouth_") + 1, Constants.COUNT_LIPS);
        // The helper's counts skip the app's other drawables, "logo" among them, with no throw.
        assertEquals(drawables("eyes_"), ResourcesHelper.countDrawable("eyes_"));
        // "logo" has no numbered form, so the digit-based count gives 0 for it.
        assertEquals(0, ResourcesHelper.countDrawableWithDigits("logo"));
    }

    @Test
    public void bannerOnlyWhenFlagIsOnAndPrivacyTextOpensUrl() {
        assertEquals("ON", activity.getString(R.string.adMob_banner_main_activity));
        ViewGroup banner = activity.findViewById(R.id.adView);
        assertTrue(banner.getChildAt(0) instanceof AdView);
        // A fresh, empty layout shows that the flag alone decides whether a banner is added.
        RelativeLayout off = new RelativeLayout(activity);
        activity.initAdMobBanner(off, "OFF");
        assertEquals(0, off.getChildCount());

        activity.findViewById(R.id.privacyPolicyTextView).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse(activity.getString(R.string.privacyPolicyUrl)), view.getData());
    }

    @Test
    public void grantedRunsListenerAtOnceAndRationaleDialogAnswersNoAndYes() {
        shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        // With the permission granted, the listener runs during this call, before any request is
        // made.
        activity.checkPermision(CAMERA, 121, "why", "", listener);
        assertEquals("allowed ", log.toString());

        shadowOf(activity.getApplication()).denyPermissions(CAMERA);
        // With the permission denied, the call requests it under code 121 instead of calling the
        // listener.
        activity.checkPermision(CAMERA, 121, "why", "", listener);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(121, asked.requestCode);
        // With the rationale on, the denial below raises a dialog that carries the message "why".
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        AlertDialog dialog = deny(CAMERA, 121);
        assertEquals("why", shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Runs the tasks the button click posted, without moving the clock.
        idle(0);
        assertEquals("allowed denied ", log.toString());

        // Yes on the rationale dialog asks again, which the new request object below shows.
        deny(CAMERA, 121).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertNotSame(asked, shadowOf(activity).getLastRequestedPermission());
        activity.onRequestPermissionsResult(121, new String[]{CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("allowed denied allowed ", log.toString());
    }

    @Test
    public void deniedForGoodFromGalleryButtonOpensAppSettings() {
        activity.findViewById(R.id.galleryBtn).performClick();
        // No grant was set, so the gallery button requests storage under code 122 instead of
        // opening the gallery.
        assertEquals(122, shadowOf(activity).getLastRequestedPermission().requestCode);
        // With the rationale off after a denial, the user has chosen not to be asked again. The
        // denial then raises a dialog whose Yes leads to the settings screen.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, false);
        deny(WRITE_EXTERNAL_STORAGE, 122).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        // Settings opens on this app's details page, addressed by a package: URI, and reports back
        // under the same code, 122.
        assertEquals(Uri.fromParts("package", activity.getPackageName(), null), settings.intent.getData());
        assertEquals(122, settings.requestCode);
    }
}
