/*
 * Tests ShareActivity's save and share buttons using a 40x30 red bitmap placed in
 * Constants.finishBitmap before each activity is built. Saving is checked through the progress
 * view, the files that appear in the app's folder under the public Pictures directory, the media
 * scanner, and the permission requests and dialogs. Sharing is checked through the intents the
 * activity starts. The button lock is seen only from outside: a second tap starts nothing, then
 * works again after a resume or a failed start.
 */
package com.zallalin.live.stickers;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import androidx.core.content.FileProvider;

import com.zallalin.live.stickers.helpers.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareActivityTest {

    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private static final String INSTAGRAM = "com.instagram.android";
    private ActivityController<ShareActivity> controller;
    private ShareActivity activity;
    private File folder;

    @Before
    public void setUp() throws Exception {
        // FileProvider caches its roots statically, but each test has a new data directory.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        // Set before the activity is built, because this is the picture each test saves or shares.
        // Its 40x30 size makes it easy to spot in the output.
        Constants.getInstance().finishBitmap = picture;
        controller = Robolectric.buildActivity(ShareActivity.class).setup();
        activity = controller.get();
        // The save folder is the app name under the public Pictures directory, and savedCount
        // reads it.
        folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                activity.getString(R.string.app_name));
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private void waitFor(BooleanSupplier done) throws InterruptedException {
        // Allows 10 s of wall-clock time. Each round sleeps 20 ms and runs the main looper's due
        // tasks without moving its clock, and the final assert turns a timeout into a failure.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private int savedCount() {
        File[] files = folder.listFiles();
        // listFiles returns null while the folder does not exist yet, which counts as zero.
        return files == null ? 0 : files.length;
    }

    /** Saves and waits until the progress is hidden again; returns the newest file. */
    private File awaitSaved(int count) throws InterruptedException {
        View progress = activity.findViewById(R.id.progressBar);
        // Both conditions must hold: the progress is hidden, and exactly count files are present.
        waitFor(() -> progress.getVisibility() == View.GONE && savedCount() == count);
        File newest = null;
        for (File f : folder.listFiles()) {
            // File names are millisecond counts, so as long as they have the same number of
            // digits, the greatest name is the latest save.
            if (newest == null || f.getName().compareTo(newest.getName()) > 0) newest = f;
        }
        return newest;
    }

    @Test
    public void saveWritesJpegIntoPicturesAppFolderAndUnlocks() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        long before = System.currentTimeMillis();
        click(R.id.gallery);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progressBar).getVisibility());
        File saved = awaitSaved(1);

        assertTrue(saved.getName().matches("\\d+\\.jpg"));
        long millis = Long.parseLong(saved.getName().replace(".jpg", ""));
        // The name is the save time in milliseconds, so it falls between the click and now.
        assertTrue(millis >= before && millis <= System.currentTimeMillis());
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        byte[] jpeg = Files.readAllBytes(saved.toPath());
        BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, options);
        assertEquals("image/jpeg", options.outMimeType);
        // The 40x30 size matches finishBitmap, so the save writes the picture at its own size.
        assertEquals(40, options.outWidth);
        assertEquals(30, options.outHeight);
        // Handed to the media scanner so that the gallery shows it.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getAbsolutePath()));

        // The buttons are unlocked: a second save works.
        click(R.id.gallery);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progressBar).getVisibility());
        awaitSaved(2);
    }

    @Test
    public void saveWithoutPermissionAsksAndSavesOnceGranted() throws Exception {
        click(R.id.gallery);
        assertEquals(Constants.REQUEST_EXTERNAL_STORAGE_CODE,
                shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(0, savedCount());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // The grant result alone resumes the pending save; no second click is made.
        activity.onRequestPermissionsResult(Constants.REQUEST_EXTERNAL_STORAGE_CODE,
                new String[]{STORAGE}, new int[]{PERMISSION_GRANTED});
        awaitSaved(1);
    }

    @Test
    public void saveDeniedShowsRationaleThenSettingsDialog() {
        click(R.id.gallery);
        // With the rationale on, the first denial shows the dialog with the permission_storage
        // text.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        activity.onRequestPermissionsResult(Constants.REQUEST_EXTERNAL_STORAGE_CODE,
                new String[]{STORAGE}, new int[]{PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.permission_storage),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // With the rationale off after a denial, the user has chosen not to be asked again, and
        // the activity answers with the no_storage_permission dialog.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, false);
        activity.onRequestPermissionsResult(Constants.REQUEST_EXTERNAL_STORAGE_CODE,
                new String[]{STORAGE}, new int[]{PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.no_storage_permission),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(0, savedCount());
        // The denial ended the save, so Save can be tapped again.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        click(R.id.gallery);
        // A new request object shows that the click reached a fresh request instead of being
        // blocked.
        assertNotSame(asked, shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void shareSendsPictureMessageAndLinkToInstalledAppAndUnlocksOnReturn() throws Exception {
        PackageInfo instagram = new PackageInfo();
        instagram.packageName = INSTAGRAM;
        // Installing a package info with that name is enough for the activity to address the
        // package directly.
        shadowOf(activity.getPackageManager()).installPackage(instagram);
        click(R.id.instagram);

        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(INSTAGRAM, sent.getPackage());
        // The read grant lets the receiving app open the content URI.
        assertTrue((sent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        String text = sent.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.contains(activity.getString(R.string.message)));
        assertTrue(text.contains("https://play.google.com/store/apps/details?id=com.zallalin.live.stickers"));
        Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals("com.zallalin.live.stickers.fileprovider", stream.getAuthority());
        // Left open: closing the provider's descriptor needs java.io opened to Robolectric.
        InputStream in = activity.getContentResolver().openInputStream(stream);
        // Reading the stream back through the content resolver gives the 40-wide picture, so the
        // shared file holds finishBitmap.
        assertEquals(40, BitmapFactory.decodeStream(in).getWidth());

        // Locked until the user comes back from the other app.
        click(R.id.instagram);
        assertNull(shadowOf(activity).getNextStartedActivity());
        // A pause and resume is the return from the other app, which releases the lock.
        controller.pause().resume();
        click(R.id.instagram);
        assertEquals(INSTAGRAM, shadowOf(activity).getNextStartedActivity().getPackage());
    }

    @Test
    public void shareOffersChooserWhenAppIsMissing() {
        click(R.id.instagram);
        // No package is installed in this test, so the activity falls back to the system chooser.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(activity.getString(R.string.title), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, target.getAction());
        assertNull(target.getPackage());
        assertNotNull(target.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void shareThatCannotStartUnlocksAtOnce() {
        // checkActivities(true) makes starting an intent that no installed activity handles fail,
        // so this share cannot start.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(R.id.twitter);
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        // This second tap works only because the failed start released the lock at once.
        click(R.id.twitter);
        assertNotNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void backClosesScreen() {
        click(R.id.back);
        assertTrue(activity.isFinishing());
    }
}
