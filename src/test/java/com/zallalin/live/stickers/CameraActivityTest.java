/*
 * Robolectric tests that drive CameraActivity the way a user reaches it, from MainActivity's
 * camera button. A shadow camera counts takePicture calls and answers with a prepared JPEG through
 * the main looper. The test fires surfaceCreated itself and then checks the camera chosen, the
 * display orientation, that only one picture is taken, the bitmap handed to the editor and the
 * release on pause. Two more tests cover a denied permission and a device with no camera.
 */
package com.zallalin.live.stickers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.zallalin.live.stickers.helpers.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.ByteArrayOutputStream;

/**
 * Native graphics mode makes JPEG compressing, decoding and getPixel real, so the pixel checks
 * measure the activity's actual rotation and mirroring.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = CameraActivityTest.ShadowJpegCamera.class)
public class CameraActivityTest {

    /** The device's camera: takePicture hands over the test's JPEG a moment later. */
    @Implements(Camera.class)
    public static class ShadowJpegCamera extends ShadowCamera {
        /**
         * Static so the test can set the bytes that the shadow, built by Robolectric, hands back.
         */
        static byte[] jpeg;
        /**
         * Reset in setUp, since static fields outlive a single test.
         */
        static int pictures;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpegCallback) {
            pictures++;
            // Posting delays the callback until the looper idles, so the second click below lands
            // while the first picture is still pending and meets the clicked lock. The camera
            // argument is null.
            new Handler(Looper.getMainLooper()).post(() -> jpegCallback.onPictureTaken(jpeg, null));
        }
    }

    @Before
    public void setUp() {
        // Constants.CURRENT_CAMERA is static and shared with other tests, so each run sets it.
        Constants.CURRENT_CAMERA = Camera.CameraInfo.CAMERA_FACING_FRONT;
        Constants.getInstance().captureBitmap = null;
        ShadowJpegCamera.pictures = 0;
        // Back camera at id 0 and front camera at id 1, so a front request must skip id 0 and open
        // id 1 with orientation 270.
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
    }

    private static void addCamera(int id, int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(id, info);
    }

    private static boolean isRed(int pixel) {
        // Loose thresholds tolerate JPEG colour noise near the red edges.
        return Color.red(pixel) > 200 && Color.green(pixel) < 60;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void selfieGoesUprightAndMirroredToEditor() {
        // The front sensor's landscape picture: white, its top-left quarter red.
        Bitmap sensor = Bitmap.createBitmap(2000, 1200, Bitmap.Config.ARGB_8888);
        sensor.eraseColor(Color.WHITE);
        Paint red = new Paint();
        red.setColor(Color.RED);
        new Canvas(sensor).drawRect(0, 0, 1000, 600, red);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        sensor.compress(Bitmap.CompressFormat.JPEG, 95, out);
        ShadowJpegCamera.jpeg = out.toByteArray();

        // With the permission granted, the camera button starts CameraActivity instead of asking
        // for it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.cameraBtn).performClick();
        ActivityController<CameraActivity> controller =
                Robolectric.buildActivity(CameraActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        CameraActivity activity = controller.get();
        // The device creates the preview surface.
        ShadowSurfaceView.FakeSurfaceHolder holder =
                shadowOf((SurfaceView) activity.findViewById(R.id.preview)).getFakeSurfaceHolder();
        // Robolectric creates no surface, so every registered callback, the activity's included,
        // is told the surface exists; this is what starts the preview.
        for (SurfaceHolder.Callback callback : holder.getCallbacks())
            callback.surfaceCreated(holder);
        ShadowCamera camera = shadowOf(activity.camera);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(camera.isPreviewing());
        assertSame(holder, camera.getPreviewDisplay());
        // For the front camera, (360 - 270) % 360 gives 90.
        assertEquals(90, camera.getDisplayOrientation());

        View capture = activity.findViewById(R.id.capture);
        capture.performClick();
        // The second click is ignored because clicked is still true.
        capture.performClick();
        // Runs the posted picture callback.
        idle();
        assertEquals(1, ShadowJpegCamera.pictures);
        // Sampled by 2 (1000x600), turned a quarter left (270) and mirrored: red at bottom right.
        Bitmap picture = Constants.getInstance().captureBitmap;
        // Asked for 500x500, the 2000x1200 JPEG samples by 2 to 1000x600 (4 would give a height of
        // 300). Turning by 270 swaps the sides to 600x1000.
        assertEquals(600, picture.getWidth());
        assertEquals(1000, picture.getHeight());
        // The red block (x 0-500, y 0-300 after sampling) turns to the bottom-left, and the mirror
        // moves it to the bottom-right quarter (x 300-600, y 500-1000). Of the three probes, only
        // (450,750) lies there.
        assertTrue(isRed(picture.getPixel(450, 750)));
        assertFalse(isRed(picture.getPixel(150, 750)));
        assertFalse(isRed(picture.getPixel(450, 250)));
        assertEquals(EditorActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        controller.pause();
        // onPause releases the camera.
        assertTrue(camera.isReleased());
    }

    @Test
    public void deniedCameraUnlocksMainButtonsAndStartsNothing() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View cameraBtn = main.findViewById(R.id.cameraBtn);
        cameraBtn.performClick();
        // MainActivity asks for the camera permission with request code 121.
        assertEquals(121, shadowOf(main).getLastRequestedPermission().requestCode);
        // Cleared so that the null check below sees only activities started after the denial.
        shadowOf(main).clearNextStartedActivities();
        main.onRequestPermissionsResult(121, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        // The denial shows a dialog; its negative button must close it without starting anything.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertNull(shadowOf(main).getNextStartedActivity());
        // Granted later (in the settings), the next tap opens the camera.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        cameraBtn.performClick();
        assertEquals(CameraActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noCameraFinishes() {
        ShadowCamera.clearCameraInfo();
        // With no camera info, findCamera throws inside onResume's try, and the activity finishes
        // itself during setup.
        assertTrue(Robolectric.buildActivity(CameraActivity.class).setup().get().isFinishing());
    }
}
