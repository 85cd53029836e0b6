/*
 * Stand-in for Play Services vision (not served by any registry here): only the members the app
 * calls. Built from what android.media.FaceDetector reports, the eye midpoint and the eye
 * distance: the face box and the five landmarks follow from them by fixed proportions.
 */
package com.google.android.gms.vision.face;

import android.graphics.PointF;

import java.util.Arrays;
import java.util.List;

public class Face {
    // Proportions in eye distances: box size, box top above the eye line, nose base and mouth
    // corners below it, mouth corners either side of the middle.
    static final float FACE_WIDTH = 2.2f, FACE_HEIGHT = 2.8f, FACE_TOP = 1f,
            NOSE_DOWN = 0.8f, MOUTH_DOWN = 1.3f, MOUTH_HALF_WIDTH = 0.4f;

    private final PointF position;
    private final float width, height;
    private final List<Landmark> landmarks;

    /**
     * Eyes 100 px apart give a 220 by 280 box, its top 100 above the eye line.
     */
    Face(PointF mid, float eyes) {
        width = FACE_WIDTH * eyes;
        height = FACE_HEIGHT * eyes;
        position = new PointF(mid.x - width / 2, mid.y - FACE_TOP * eyes);
        // The subject's left eye and mouth corner are on the viewer's right (larger x).
        landmarks = Arrays.asList(
                new Landmark(new PointF(mid.x + eyes / 2, mid.y), Landmark.LEFT_EYE),
                new Landmark(new PointF(mid.x - eyes / 2, mid.y), Landmark.RIGHT_EYE),
                new Landmark(new PointF(mid.x, mid.y + NOSE_DOWN * eyes), Landmark.NOSE_BASE),
                new Landmark(new PointF(mid.x + MOUTH_HALF_WIDTH * eyes, mid.y + MOUTH_DOWN * eyes), Landmark.LEFT_MOUTH),
                new Landmark(new PointF(mid.x - MOUTH_HALF_WIDTH * eyes, mid.y + MOUTH_DOWN * eyes), Landmark.RIGHT_MOUTH));
    }

    public PointF getPosition() {
        return position;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public List<Landmark> getLandmarks() {
        return landmarks;
    }
}
