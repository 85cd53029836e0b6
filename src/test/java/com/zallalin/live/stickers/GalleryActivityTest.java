/*
 * Generates red-over-blue JPEGs with chosen EXIF orientations and serves them through the Media
 * provider, which reads the static photos array. The first test starts GalleryActivity, waits for
 * its grid to fill, taps a cell, and then checks the bitmap left in Constants.captureBitmap and
 * the editor intent. waitFor runs the main looper while work on other threads goes on in real
 * time, and grid uses it to return the GridView once its adapter is set. The last test calls
 * ImageHelper and ExifUtil directly to check sample sizes, rotation, and the null returned for a
 * missing drawable.
 */
package com.zallalin.live.stickers;

import static android.media.ExifInterface.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.view.ViewGroup;
import android.widget.GridView;

import com.zallalin.live.stickers.helpers.Constants;
import com.zallalin.live.stickers.helpers.ExifUtil;
import com.zallalin.live.stickers.helpers.ImageHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Static because Robolectric creates the Media provider itself. A test must fill this before
     * registering the provider, which reads it on every query and every open.
     */
    static File[] photos;

    /** The device's media store: image id i is photos[i - 1]. */
    public static class Media extends ContentProvider {
        public boolean onCreate() { return true; }

        /**
         * Ignores the projection, selection and sort order, and lists every id from photos.length
         * down to 1. The highest id, which is the last file in photos, therefore comes first.
         */
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{"_id"});
            for (int i = photos.length; i > 0; i--) c.addRow(new Object[]{i});
            return c;
        }

        public ParcelFileDescriptor openFile(Uri u, String mode) throws java.io.FileNotFoundException {
            // Turns a content id back into an array index by subtracting one, so id 2 opens
            // photos[1] read only.
            return ParcelFileDescriptor.open(photos[(int) ContentUris.parseId(u) - 1], ParcelFileDescriptor.MODE_READ_ONLY);
        }

        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /** A JPEG whose top half is red and bottom half blue, with the given EXIF orientation. */
    File jpeg(int w, int h, int orientation) throws Exception {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(Color.BLUE);
        Paint red = new Paint();
        red.setColor(Color.RED);
        c.drawRect(0, 0, w, h / 2f, red);
        File f = tmp.newFile();
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(f.getPath());
        // The tag is written into the JPEG after compression. ExifInterface takes the value as a
        // string, and saveAttributes rewrites the file in place.
        exif.setAttribute(TAG_ORIENTATION, "" + orientation);
        exif.saveAttributes();
        return f;
    }

    static void waitFor(BooleanSupplier done) throws Exception {
        // Runs at most 300 rounds. Each round sleeps 10 ms of real time and advances the main
        // looper's clock by 20 ms, so a condition gets about 3 s of wall time and 6 s of looper
        // time before the final assert fails.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(done.getAsBoolean());
    }

    static GridView grid(GalleryActivity a) throws Exception {
        // The gridGallery view is a container whose first child is the GridView. The adapter may
        // not be set right after setup, so the helper waits for it.
        GridView grid = (GridView) ((ViewGroup) a.findViewById(R.id.gridGallery)).getChildAt(0);
        waitFor(() -> grid.getAdapter() != null);
        return grid;
    }

    static boolean isRed(Bitmap b, int x, int y) {
        // The thresholds are loose instead of matching Color.RED exactly, because JPEG compression
        // shifts pixel values.
        return Color.red(b.getPixel(x, y)) > 200 && Color.blue(b.getPixel(x, y)) < 60;
    }

    @Test
    public void tappingATaggedPhotoOpensTheEditorWithItSampledAndUpright() throws Exception {
        photos = new File[]{jpeg(800, 600, ORIENTATION_NORMAL), jpeg(1600, 1200, ORIENTATION_ROTATE_90)};
        Robolectric.setupContentProvider(Media.class, "media");
        Constants.getInstance().captureBitmap = null;
        GalleryActivity a = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        GridView grid = grid(a);
        waitFor(() -> grid.getChildCount() == 2);

        // Newest first: the tagged photo (id 2) is the first cell.
        grid.performItemClick(grid.getChildAt(0), 0, grid.getItemIdAtPosition(0));
        // captureBitmap is read only after the activity is finishing, the point at which the test
        // expects it to be set.
        waitFor(a::isFinishing);
        Bitmap b = Constants.getInstance().captureBitmap;
        // 1600x1200 asked 500x500 samples by 2, and the quarter turn swaps the sides.
        assertEquals(600, b.getWidth());
        assertEquals(800, b.getHeight());
        // Turned clockwise: the red top is now the right half.
        assertTrue(isRed(b, 550, 400));
        assertFalse(isRed(b, 50, 400));
        assertEquals(EditorActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withNoMediaStoreTheGridIsEmpty() throws Exception {
        // No provider is registered in this test, so the grid's adapter ends up with zero items.
        GalleryActivity a = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        assertEquals(0, grid(a).getCount());
    }

    @Test
    public void decodingSamplesByPowersOfTwoAndTurnsByTheTag() throws Exception {
        // 2000x1500 asked 500x500: 4 would make the height 375, so 2.
        String big = jpeg(2000, 1500, ORIENTATION_NORMAL).getPath();
        Bitmap b = ImageHelper.decodeSampledBitmapFromResource(big, 500, 500);
        assertEquals(1000, b.getWidth());
        assertEquals(750, b.getHeight());
        // A normal or unreadable tag leaves the bitmap as it is.
        assertSame(b, ExifUtil.rotateBitmap(big, b));
        // Appending .none gives a path with no file behind it, so no tag can be read and the same
        // bitmap object comes back.
        assertSame(b, ExifUtil.rotateBitmap(big + ".none", b));
        // The editor asks for the missing "eyes_0" and relies on null.
        android.content.Context c = RuntimeEnvironment.getApplication();
        // getIdentifier returns 0 for a drawable the app lacks, and decoding that id gives null.
        assertNull(ImageHelper.decodeSampledBitmapFromResource(c.getResources(),
                c.getResources().getIdentifier("eyes_0", "drawable", c.getPackageName()), 500, 500));

        String tagged = jpeg(400, 300, ORIENTATION_ROTATE_270).getPath();
        // Asked for its own 400x300 size, the decode needs no sampling, and ROTATE_270 turns the
        // result to 300x400.
        Bitmap t = ExifUtil.rotateBitmap(tagged, ImageHelper.decodeSampledBitmapFromResource(tagged, 400, 300));
        assertEquals(300, t.getWidth());
        assertEquals(400, t.getHeight());
        // Turned anticlockwise: the red top is now the left half.
        assertTrue(isRed(t, 50, 200));
        assertFalse(isRed(t, 250, 200));
    }
}
