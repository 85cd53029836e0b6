// PLACEHOLDER: compile-only, to be replaced by the real class before anything lands.
package com.zallalin.live.stickers.customComponents;
import android.view.MotionEvent;
public class MultiTouchController<T> {
    public MultiTouchController(MultiTouchObjectCanvas<T> c) { }
    public boolean onTouchEvent(MotionEvent e) { return false; }
    public interface MultiTouchObjectCanvas<T> {
        T getDraggableObjectAtPoint(PointInfo p);
        void getPositionAndScale(T o, PositionAndScale out);
        boolean setPositionAndScale(T o, PositionAndScale n, PointInfo p);
        void selectObject(T o, PointInfo p);
        void nothingSelected();
    }
    public static class PointInfo {
        public float getX() { return 0; } public float getY() { return 0; }
        public void set(PointInfo o) { }
    }
    public static class PositionAndScale {
        public void set(float x, float y, boolean us, float s, boolean uxy, float sx, float sy, boolean ua, float a) { }
        public float getXOff() { return 0; } public float getYOff() { return 0; } public float getScale() { return 0; }
        public float getScaleX() { return 0; } public float getScaleY() { return 0; } public float getAngle() { return 0; }
    }
}
