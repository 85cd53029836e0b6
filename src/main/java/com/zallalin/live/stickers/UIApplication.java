/*
 * At process start, measures the screen and stores its diagonal, scale factor and pixel size in
 * static fields for use anywhere. It then calls Constants.countMyDrawables and adds one to each of
 * four counters.
 */
package com.zallalin.live.stickers;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import androidx.multidex.MultiDexApplication;

import com.zallalin.live.stickers.helpers.Constants;

public class UIApplication extends MultiDexApplication {

    /**
     * Diagonal in inches returned by getScreenSizeInInches.
     */
    public static double screenInches;
    public static float scale;
    public static float WIDTH;
    public static float HEIGHT;


    public static double inches;

    @Override
    public void onCreate() {
        super.onCreate();
        screenInches = getScreenSizeInInches(getApplicationContext());
        // The count runs first, and each increment then adds 1 to the counted value.
        Constants.getInstance().countMyDrawables();
        Constants.COUNT_EYES++;
        Constants.COUNT_NOSE++;
        Constants.COUNT_HEAD++;
        Constants.COUNT_LIPS++;
    }

    /**
     * Returns the diagonal from the default display's metrics, e.g. 1080x1920 at 480 dpi gives
     * 2.25 by 4 inches and about 4.59. It also stores a second diagonal in inches from the
     * resource metrics. scale is the density, doubled above 9 inches and multiplied by 1.5 above 6
     * inches.
     */
    public static double getScreenSizeInInches(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);

        int width = dm.widthPixels;
        int height = dm.heightPixels;
        int dens = dm.densityDpi;
        double wi = (double) width / dens;
        double hi = (double) height / dens;
        double x = Math.pow(wi, 2);
        double y = Math.pow(hi, 2);

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float density = metrics.density;
        inches = Math.sqrt((metrics.widthPixels * metrics.widthPixels
                + metrics.heightPixels * metrics.heightPixels))
                / metrics.densityDpi;
        scale = metrics.density;
        if (inches > 9) {
            scale = 2 * density;
        } else if (inches > 6) {
            scale = (float) (1.5 * density);
        }

        Display display = windowManager.getDefaultDisplay();
        WIDTH = display.getWidth();
        HEIGHT = display.getHeight();
        return Math.sqrt(x + y);
    }
}
