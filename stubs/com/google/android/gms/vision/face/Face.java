// PLACEHOLDER: compile-only, to be replaced by the real class before anything lands.
package com.google.android.gms.vision.face;
import android.graphics.PointF;
import java.util.List;
public class Face {
    public PointF getPosition() { return null; }
    public float getWidth() { return 0; }
    public float getHeight() { return 0; }
    public List<Landmark> getLandmarks() { return null; }
}
