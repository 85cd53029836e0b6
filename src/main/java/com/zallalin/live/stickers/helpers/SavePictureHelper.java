/*
 * Saves a bitmap as a full-quality JPEG named fileName.jpg in a Pictures subfolder, then asks the
 * media scanner to index the file. A write failure prints the trace and returns before the scan.
 */
package com.zallalin.live.stickers.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes a picture into a folder of the device's Pictures directory and has the media scanner
 * add it to the gallery.
 */
public class SavePictureHelper {

    public static final SavePictureHelper INSTANCE = new SavePictureHelper();

    private SavePictureHelper() {
    }

    public void saveImage(Context context, String fileName, String folderName, Bitmap bitmap) {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), folderName);
        if (!folder.exists()) {
            // If the folder cannot be made, opening the stream fails and the IOException branch
            // ends the save.
            folder.mkdirs();
        }
        File file = new File(folder, fileName + ".jpg");
        // A file of the same name is overwritten.
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        // The null callback means the scan's completion is not reported.
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, new String[]{"image/jpeg"}, null);
    }
}
