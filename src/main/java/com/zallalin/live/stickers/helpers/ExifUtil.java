/*
 * Reads the orientation tag of a photo, from a content URI or a file path, and redraws the decoded
 * bitmap through a matrix that undoes that tag. Both public forms open the tag and hand it to the
 * private one, which builds the matrix. Any failure opening or parsing the tag returns the bitmap
 * unchanged.
 */
package com.zallalin.live.stickers.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.InputStream;

/**
 * Turns a decoded photo upright by its EXIF orientation tag.
 */
public class ExifUtil {

    public static Bitmap rotateBitmap(Context context, Uri uri, Bitmap bitmap) {
        // The try-with-resources closes the stream after the tag is read, whether or not reading
        // it succeeds.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return rotateBitmap(new ExifInterface(in), bitmap);
        } catch (Exception e) {
            // An unreadable tag leaves the photo as it is.
            return bitmap;
        }
    }

    public static Bitmap rotateBitmap(String path, Bitmap bitmap) {
        try {
            return rotateBitmap(new ExifInterface(path), bitmap);
        } catch (Exception e) {
            return bitmap;
        }
    }

    private static Bitmap rotateBitmap(ExifInterface exif, Bitmap bitmap) {
        // A null bitmap returns null before any transform is built.
        if (bitmap == null)
            return null;
        Matrix matrix = new Matrix();
        // A missing tag reads as normal, which, like any value not listed here, falls to the
        // default case.
        switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                matrix.setScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.setRotate(180);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                matrix.setScale(1, -1);
                break;
            // The mirror is applied after the quarter turn, since postScale multiplies after
            // setRotate.
            case ExifInterface.ORIENTATION_TRANSPOSE:
                matrix.setRotate(90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.setRotate(90);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                matrix.setRotate(-90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.setRotate(-90);
                break;
            default:
                // The same bitmap object comes back, with no copy made.
                return bitmap;
        }
        // Quarter turns swap the sides, so a 400x300 bitmap comes out 300x400; the last argument
        // filters the result.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
