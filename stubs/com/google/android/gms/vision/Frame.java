// PLACEHOLDER: compile-only, to be replaced by the real class before anything lands.
package com.google.android.gms.vision;
import android.graphics.Bitmap;
public class Frame {
    public static class Builder {
        public Builder setBitmap(Bitmap b) { return this; }
        public Frame build() { return new Frame(); }
    }
}
