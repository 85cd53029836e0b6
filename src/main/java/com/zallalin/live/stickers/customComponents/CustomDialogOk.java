// PLACEHOLDER: compile-only, to be replaced by the real class before anything lands.
package com.zallalin.live.stickers.customComponents;
import android.app.Activity;
public class CustomDialogOk {
    public CustomDialogOk(Activity a, String m) { }
    public void show() { }
}
