/*
 * Stand-in for Play Services vision (not served by any registry here): only the members the app
 * calls. LEFT_* is the subject's left, on the viewer's right in an unmirrored photo.
 */
package com.google.android.gms.vision.face;

import android.graphics.PointF;

public class Landmark {
    public static final int LEFT_EYE = 4, RIGHT_EYE = 10, NOSE_BASE = 6, LEFT_MOUTH = 5, RIGHT_MOUTH = 11;

    private final PointF position;
    private final int type;

    Landmark(PointF position, int type) {
        this.position = position;
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public PointF getPosition() {
        return position;
    }
}
