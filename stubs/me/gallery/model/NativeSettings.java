// Stand-in for the gallery picker library (me.gallery): only the members the app calls. It keeps
// the look of the native ad cells; the stand-in grid shows no ads.
package me.gallery.model;

import android.content.Context;

public class NativeSettings {

    private int bgdColor, titleColor, ctaTextColor, ctaBgdColor, ctaStrokeColor;
    private boolean ctaStroke, ctaRadius;

    public NativeSettings(Context context) {
    }

    public void setNativeBgdColor(int color) {
        bgdColor = color;
    }

    public void setNativeTitleColor(int color) {
        titleColor = color;
    }

    public void setNativeCtaTextColor(int color) {
        ctaTextColor = color;
    }

    public void setNativeCtaBgdColor(int color) {
        ctaBgdColor = color;
    }

    public void setNativeCtaStroke(boolean stroke) {
        ctaStroke = stroke;
    }

    public void setNativeCtaStrokeColor(int color) {
        ctaStrokeColor = color;
    }

    public void setNativeCtaRadius(boolean radius) {
        ctaRadius = radius;
    }
}
