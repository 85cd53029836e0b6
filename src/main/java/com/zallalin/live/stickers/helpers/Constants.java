/*
 * Holds app-wide state. Static fields keep the sticker mode, the selected index and drawable count
 * for each face part, and the camera facing. Two bitmaps are reached through one lazily created
 * instance. countMyDrawables fills the per-part counts by reflecting over the generated drawable
 * class.
 */
package com.zallalin.live.stickers.helpers;

import android.graphics.Bitmap;
import android.hardware.Camera;

import com.zallalin.live.stickers.R;

import java.lang.reflect.Field;

public class Constants {

    /**
     * MODE starts as EYES; the storage request code is the one SaveHelper uses for its permission
     * request and Settings intent.
     */
    public static final int NOSE = 1, REQUEST_EXTERNAL_STORAGE_CODE = 102, EYES = 0, LIPS = 3, HEAD = 2;

    public static int MODE = EYES, INDEX_EYES = 1, INDEX_NOSE = 0, INDEX_HEAD = 0, INDEX_LIPS = 0,
            COUNT_EYES = 0, COUNT_NOSE = 0, COUNT_HEAD = 0, COUNT_LIPS = 0,CURRENT_CAMERA=Camera.CameraInfo.CAMERA_FACING_FRONT;

    public Bitmap captureBitmap, finishBitmap;

    private static Constants ourInstance;

    public static Constants getInstance() {
        if (ourInstance == null)
            ourInstance = new Constants();
        return ourInstance;
    }

    public void countMyDrawables() {

        Field[] drawables = R.drawable.class.getFields();
        // Counts are reset first, so a repeated call recounts from zero instead of adding to
        // earlier totals.
        COUNT_EYES = 0;
        COUNT_NOSE = 0;
        COUNT_HEAD = 0;
        COUNT_LIPS = 0;
        for (Field f : drawables) {

            if (f.getName().startsWith("eyes_")) {
                // Index 5 is the first character after the five-letter prefix, so eyes_3 is
                // counted and eyes_big is not.
                if(Character.isDigit(f.getName().charAt(5))){
                    ++COUNT_EYES;
                }

            } else if (f.getName().startsWith("nose_")) {
                if(Character.isDigit(f.getName().charAt(5))){
                    ++COUNT_NOSE;
                }
            } else if (f.getName().startsWith("head_")) {
                if(Character.isDigit(f.getName().charAt(5))){
                    ++COUNT_HEAD;
                }
            } else if (f.getName().startsWith("mouth_")) {
                // mouth_ has six letters, so the digit test looks at index 6; these names feed
                // COUNT_LIPS.
                if(Character.isDigit(f.getName().charAt(6))){
                    ++COUNT_LIPS;
                }
            }
        }
    }


    private Constants() {
    }

}
