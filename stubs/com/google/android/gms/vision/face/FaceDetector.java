// PLACEHOLDER: compile-only, to be replaced by the real class before anything lands.
package com.google.android.gms.vision.face;
import android.content.Context;
import android.util.SparseArray;
import com.google.android.gms.vision.Frame;
public class FaceDetector {
    public static final int ALL_CLASSIFICATIONS = 1, FAST_MODE = 0, ALL_LANDMARKS = 1;
    public boolean isOperational() { return false; }
    public SparseArray<Face> detect(Frame f) { return new SparseArray<>(); }
    public void release() { }
    public static class Builder {
        public Builder(Context c) { }
        public Builder setClassificationType(int t) { return this; }
        public Builder setMode(int m) { return this; }
        public Builder setTrackingEnabled(boolean b) { return this; }
        public Builder setLandmarkType(int t) { return this; }
        public Builder setMinFaceSize(float s) { return this; }
        public Builder setProminentFaceOnly(boolean b) { return this; }
        public FaceDetector build() { return new FaceDetector(); }
    }
}
