// PLACEHOLDER: compile-only, to be replaced by the real class before anything lands.
package me.gallery.views;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import java.util.ArrayList;
import me.gallery.model.NativeSettings;
public class CustomPickPhotoView extends FrameLayout {
    public enum TYPE { GALLERY_WITH_IMAGES }
    public interface IProgressSetter { void startProgressBar(); void stopProgressBar(); }
    public CustomPickPhotoView(Context c, AttributeSet a) { super(c, a); }
    public void setProgressSetter(IProgressSetter p) { }
    public void setup(TYPE t, Object o, int a, int b, int c, int d, boolean e, int f, int g, int h, int i, int j) { }
    public void refreshNativeAds(ArrayList<UnifiedNativeAd> ads) { }
    public void setNativeSettings(NativeSettings s) { }
    public void stop() { }
}
