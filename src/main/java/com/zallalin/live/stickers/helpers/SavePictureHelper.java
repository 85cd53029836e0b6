// PLACEHOLDER: compile-only, to be replaced by the real class before anything lands.
package com.zallalin.live.stickers.helpers;
import android.content.Context;
import android.graphics.Bitmap;
public class SavePictureHelper {
    public static final SavePictureHelper INSTANCE = new SavePictureHelper();
    public void saveImage(Context c, String fileName, String folderName, Bitmap b) { }
}
