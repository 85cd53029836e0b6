// PLACEHOLDER: compile-only, to be replaced by the real class before anything lands.
package me.gallery.model;
import android.content.Context;
public class NativeSettings {
    public NativeSettings(Context c) { }
    public void setNativeBgdColor(int c) { }
    public void setNativeTitleColor(int c) { }
    public void setNativeCtaTextColor(int c) { }
    public void setNativeCtaBgdColor(int c) { }
    public void setNativeCtaStroke(boolean b) { }
    public void setNativeCtaStrokeColor(int c) { }
    public void setNativeCtaRadius(boolean b) { }
}
