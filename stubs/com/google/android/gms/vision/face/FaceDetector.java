/*
 * Stand-in for Play Services vision (not served by any registry here): only the members the app
 * calls. The detection is handed to the platform's android.media.FaceDetector; of the builder's
 * settings only the min face size and the prominent-face-only flag matter.
 */
package com.google.android.gms.vision.face;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.util.SparseArray;

import com.google.android.gms.vision.Frame;

public class FaceDetector {
    public static final int ALL_CLASSIFICATIONS = 1, FAST_MODE = 0, ALL_LANDMARKS = 1;
    private static final int MAX_FACES = 10;

    private float minFaceSize;
    private boolean prominentFaceOnly;

    /**
     * Always true here; the real detector is false until its native files are ready.
     */
    public boolean isOperational() {
        return true;
    }

    public SparseArray<Face> detect(Frame frame) {
        // The platform finder takes an RGB_565 bitmap of even width.
        Bitmap bitmap = frame.getBitmap();
        int width = bitmap.getWidth() & ~1;
        Bitmap rgb565 = Bitmap.createBitmap(width, bitmap.getHeight(), Bitmap.Config.RGB_565);
        new Canvas(rgb565).drawBitmap(bitmap, 0, 0, null);
        android.media.FaceDetector.Face[] found =
                new android.media.FaceDetector.Face[prominentFaceOnly ? 1 : MAX_FACES];
        int n = new android.media.FaceDetector(width, bitmap.getHeight(), found.length).findFaces(rgb565, found);
        SparseArray<Face> faces = new SparseArray<>();
        for (int i = 0; i < n; i++) {
            PointF mid = new PointF();
            found[i].getMidPoint(mid);
            Face face = new Face(mid, found[i].eyesDistance());
            if (face.getWidth() >= minFaceSize * width)
                faces.put(faces.size(), face);
        }
        return faces;
    }

    public void release() {
    }

    public static class Builder {
        private final FaceDetector detector = new FaceDetector();

        public Builder(Context context) {
        }

        public Builder setClassificationType(int type) {
            return this;
        }

        public Builder setMode(int mode) {
            return this;
        }

        public Builder setTrackingEnabled(boolean tracking) {
            return this;
        }

        public Builder setLandmarkType(int type) {
            return this;
        }

        public Builder setMinFaceSize(float size) {
            detector.minFaceSize = size;
            return this;
        }

        public Builder setProminentFaceOnly(boolean only) {
            detector.prominentFaceOnly = only;
            return this;
        }

        public FaceDetector build() {
            return detector;
        }
    }
}
