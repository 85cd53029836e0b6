// PLACEHOLDER: compile-only, to be replaced by the real class before anything lands.
package com.google.android.gms.vision.face;
import android.graphics.PointF;
public class Landmark {
    public static final int LEFT_EYE = 4, RIGHT_EYE = 10, NOSE_BASE = 6, LEFT_MOUTH = 5, RIGHT_MOUTH = 11;
    public int getType() { return 0; }
    public PointF getPosition() { return null; }
}
