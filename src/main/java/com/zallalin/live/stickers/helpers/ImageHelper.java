package com.zallalin.live.stickers.helpers;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes images sampled down by a power of two, so they stay at least the asked size without
 * taking more memory than needed. Each form returns null when there is nothing to decode.
 */
public class ImageHelper {

    public static Bitmap decodeSampledBitmapFromResource(Context context, Uri uri, int reqWidth, int reqHeight) {
        // The stream is opened anew on each call, since decodeSampled decodes twice and the bounds
        // pass uses up the first stream.
        return decodeSampled(options -> {
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        }, reqWidth, reqHeight);
    }

    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
        // Id 0, as for the missing "eyes_0", has nothing to decode.
        if (resId == 0)
            return null;
        return decodeSampled(options -> BitmapFactory.decodeResource(res, resId, options), reqWidth, reqHeight);
    }

    public static Bitmap decodeSampledBitmapFromResource(String path, int reqWidth, int reqHeight) {
        if (path == null)
            return null;
        return decodeSampled(options -> BitmapFactory.decodeFile(path, options), reqWidth, reqHeight);
    }

    public static Bitmap decodeSampledBitmapFromResource(byte[] data, int reqWidth, int reqHeight) {
        return decodeSampled(options -> BitmapFactory.decodeByteArray(data, 0, data.length, options), reqWidth, reqHeight);
    }

    private interface IDecoder {
        Bitmap decode(BitmapFactory.Options options) throws IOException;
    }

    /**
     * Reads the bounds first, then decodes at the sample size the rule below gives.
     */
    private static Bitmap decodeSampled(IDecoder decoder, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This pass only fills outWidth and outHeight and returns no bitmap.
        options.inJustDecodeBounds = true;
        try {
            decoder.decode(options);
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
            options.inJustDecodeBounds = false;
            // Null when the data cannot be decoded.
            return decoder.decode(options);
        } catch (IOException e) {
            // Only opening or reading a uri stream throws here; it gives null like the other
            // failures.
            return null;
        }
    }

    /**
     * The largest power of two that keeps both sides at least the asked size: 2000x1500 asked
     * 500x500 gives 2 (1000x750), since 4 would make the height 375.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        // Bounds that could not be read are -1, which keeps the sample size at 1.
        while (options.outWidth / (inSampleSize * 2) >= reqWidth
                && options.outHeight / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }
}
