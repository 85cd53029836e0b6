package com.zallalin.live.stickers;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

import com.zallalin.live.stickers.helpers.Constants;
import com.zallalin.live.stickers.helpers.ImageHelper;

import java.io.IOException;

/**
 * Shows the preview of the camera facing Constants.CURRENT_CAMERA and hands one picture, upright
 * and as the preview showed it, to the editor.
 */
public class CameraActivity extends MasterActivity implements View.OnClickListener, SurfaceHolder.Callback,
        Camera.PictureCallback {

    private SurfaceView preview;
    private ImageView capture;

    Camera camera;
    /**
     * Filled by findCamera for the camera that is opened. The display turn, and the picture's turn
     * and mirror, all read it.
     */
    private Camera.CameraInfo info = new Camera.CameraInfo();
    /**
     * Null until the preview surface exists.
     */
    private SurfaceHolder holder;
    /**
     * Locks the capture button while a picture is being taken.
     */
    boolean clicked = false;

    private void findViews() {
        preview = findViewById(R.id.preview);
        capture = findViewById(R.id.capture);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        findViews();
        preview.getHolder().addCallback(this);
        capture.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A picture still pending at the pause never comes once the camera is released.
        clicked = false;
        try {
            // findCamera runs before open, so info already describes the camera being opened.
            camera = Camera.open(findCamera());
        } catch (RuntimeException e) {
            // No camera, or it is in use.
            finish();
            return;
        }
        startPreview();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (camera != null) {
            // Released on every pause so other apps can use the camera; onResume opens it again.
            camera.release();
            camera = null;
        }
    }

    /**
     * The first camera facing Constants.CURRENT_CAMERA, else the first one; fills info.
     */
    private int findCamera() {
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == Constants.CURRENT_CAMERA)
                return id;
        }
        // Throws when there is no camera at all.
        Camera.getCameraInfo(0, info);
        return 0;
    }

    private boolean isFront() {
        return info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    private void startPreview() {
        // The camera comes in onResume and the surface in surfaceCreated, in either order.
        // Whichever comes second starts the preview.
        if (camera == null || holder == null)
            return;
        // The screen stays in portrait; the front camera's preview is mirrored by the system.
        camera.setDisplayOrientation(isFront() ? (360 - info.orientation) % 360 : info.orientation);
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            finish();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        this.holder = holder;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared so a later onResume does not start a preview on a surface that is gone.
        this.holder = null;
    }

    @Override
    public void onClick(View view) {
        // The lock is lifted only in onResume, and the activity finishes once the picture arrives,
        // so repeated taps make one picture.
        if (!clicked) {
            clicked = true;
            camera.takePicture(null, null, this);
        }
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        // Sampled down by a power of two while both sides stay at least 500: a 2000x1200 JPEG
        // comes as 1000x600.
        Bitmap bitmap = ImageHelper.decodeSampledBitmapFromResource(data, 500, 500);
        // The JPEG comes as the sensor sees it: turned upright, then mirrored like the preview.
        Matrix matrix = new Matrix();
        // A turn of 90 or 270 swaps the sides, so 1000x600 becomes 600x1000. The mirror comes
        // after the turn, so it flips the upright picture.
        matrix.postRotate(info.orientation);
        if (isFront())
            matrix.postScale(-1, 1);
        // The editor takes the picture from this shared field, so it is set before the editor
        // starts.
        Constants.getInstance().captureBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        startActivity(new Intent(this, EditorActivity.class));
        finish();
    }
}
