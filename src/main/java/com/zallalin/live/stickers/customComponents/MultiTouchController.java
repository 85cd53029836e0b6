package com.zallalin.live.stickers.customComponents;

import android.view.MotionEvent;

/**
 * Turns touches into moves of the canvas's objects. Touch down selects the object under the
 * finger; one finger drags it, two fingers also scale it by the change of their distance and turn
 * it by the change of their angle. Each move is taken from the pose the object had when the
 * gesture, or its current pointer count, began.
 */
public class MultiTouchController<T> {
    private final MultiTouchObjectCanvas<T> canvas;
    private final PointInfo point = new PointInfo();
    /**
     * start holds the pose from when the gesture or its pointer count began; next is reused for
     * every move.
     */
    private final PositionAndScale start = new PositionAndScale(), next = new PositionAndScale();
    private T object;
    private int count;
    /**
     * The midpoint and the first-to-second finger vector at that same moment.
     */
    private float startX, startY, startDx, startDy;

    public MultiTouchController(MultiTouchObjectCanvas<T> canvas) {
        this.canvas = canvas;
    }

    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // The point is the finger, or the midpoint of the first two fingers.
        int last = Math.min(event.getPointerCount(), 2) - 1;
        point.x = (event.getX(0) + event.getX(last)) / 2;
        point.y = (event.getY(0) + event.getY(last)) / 2;
        float dx = event.getX(last) - event.getX(0), dy = event.getY(last) - event.getY(0);
        if (action == MotionEvent.ACTION_DOWN) {
            // The object chosen on down stays the target until up or cancel, even if the fingers
            // leave it.
            object = canvas.getDraggableObjectAtPoint(point);
            if (object != null)
                canvas.selectObject(object, point);
            else
                canvas.nothingSelected();
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            object = null;
        }
        // A lifted finger still counts in its own event; the next move sees the new count.
        if (object == null || action == MotionEvent.ACTION_POINTER_UP)
            return true;
        // Any other event, or a change in finger count, starts over from the current pose. Adding
        // or lifting a finger therefore does not make the object jump.
        if (action != MotionEvent.ACTION_MOVE || event.getPointerCount() != count) {
            count = event.getPointerCount();
            canvas.getPositionAndScale(object, start);
            startX = point.x;
            startY = point.y;
            startDx = dx;
            startDy = dy;
            return true;
        }
        // With one finger these stay 1 and 0, so only the position changes.
        float scale = 1, scaleX = 1, scaleY = 1, turn = 0;
        if (last == 1) {
            if (start.updateScale)
                scale = (float) (Math.hypot(dx, dy) / Math.hypot(startDx, startDy));
            if (start.updateScaleXY) {
                scaleX = Math.abs(dx / startDx);
                scaleY = Math.abs(dy / startDy);
            }
            if (start.updateAngle)
                turn = (float) (Math.atan2(dy, dx) - Math.atan2(startDy, startDx));
        }
        // The object moves by how far the midpoint moved since the start. Scales multiply onto the
        // start pose, and the turn adds onto its angle.
        next.set(start.xOff + point.x - startX, start.yOff + point.y - startY,
                start.updateScale, start.scale * scale, start.updateScaleXY,
                start.scaleX * scaleX, start.scaleY * scaleY, start.updateAngle, start.angle + turn);
        // A refused pose is left as the canvas put it.
        canvas.setPositionAndScale(object, next, point);
        return true;
    }

    public interface MultiTouchObjectCanvas<T> {
        T getDraggableObjectAtPoint(PointInfo touchPoint);

        void getPositionAndScale(T obj, PositionAndScale objPosAndScaleOut);

        /**
         * Returns false when the canvas refuses the pose.
         */
        boolean setPositionAndScale(T obj, PositionAndScale newObjPosAndScale, PointInfo touchPoint);

        void selectObject(T obj, PointInfo touchPoint);

        void nothingSelected();
    }

    public static class PointInfo {
        private float x, y;

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }

        public void set(PointInfo other) {
            x = other.x;
            y = other.y;
        }
    }

    /**
     * An object's centre, scale (one for both axes, or one per axis) and angle in radians; the
     * flags say which of them the object lets a gesture change.
     */
    public static class PositionAndScale {
        private float xOff, yOff, scale, scaleX, scaleY, angle;
        private boolean updateScale, updateScaleXY, updateAngle;

        public void set(float xOff, float yOff, boolean updateScale, float scale, boolean updateScaleXY,
                        float scaleX, float scaleY, boolean updateAngle, float angle) {
            this.xOff = xOff;
            this.yOff = yOff;
            this.updateScale = updateScale;
            this.scale = scale;
            this.updateScaleXY = updateScaleXY;
            this.scaleX = scaleX;
            this.scaleY = scaleY;
            this.updateAngle = updateAngle;
            this.angle = angle;
        }

        public float getXOff() {
            return xOff;
        }

        public float getYOff() {
            return yOff;
        }

        public float getScale() {
            return scale;
        }

        public float getScaleX() {
            return scaleX;
        }

        public float getScaleY() {
            return scaleY;
        }

        public float getAngle() {
            return angle;
        }
    }
}
