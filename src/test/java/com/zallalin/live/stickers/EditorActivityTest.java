/*
 * Robolectric tests that run EditorActivity on a flat-coloured 400x300 photo. A shadow
 * FaceDetector reports one face or none, as the face flag says. The helpers open the editor, poll
 * until the progress bar goes away, draw the area into a bitmap, send touch events and find
 * stickers by type. The tests cover sticker placement, the no-face message, Next and Prev cycling,
 * the part buttons, touch selection, drag, pinch and rotate, refused poses, and Done, Cancel and
 * Back. Constants' static indexes and bitmaps carry between tests, so reset puts them back before
 * each test.
 */
package com.zallalin.live.stickers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.ads.InterstitialAd;
import com.zallalin.live.stickers.customComponents.StickersArea;
import com.zallalin.live.stickers.helpers.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The editor as a user meets it: a 400x300 photo, a platform face finder that reports one upright
 * face (eyes EYES px apart, midpoint at the middle of the fitted photo's width, MID_Y from its
 * top) or none, then the part buttons, Next/Prev, touches on the stickers and Done/Cancel/Back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = EditorActivityTest.ShadowFaceFinder.class)
public class EditorActivityTest {
    /**
     * One flat colour for the whole photo, so any other pixel in the drawn area is background or a
     * sticker.
     */
    static final int PHOTO = Color.rgb(200, 150, 100);
    /**
     * Values the shadow reports as the face's eye distance and midpoint height, in the pixels of
     * the bitmap passed to findFaces.
     */
    static final float EYES = 65, MID_Y = 110;

    @Implements(android.media.FaceDetector.class)
    public static class ShadowFaceFinder {
        static boolean face;
        @RealObject
        android.media.FaceDetector real;

        /**
         * An empty constructor replaces the platform's, so nothing native is set up.
         */
        @Implementation
        protected void __constructor__(int width, int height, int maxFaces) {
        }

        @Implementation
        protected int findFaces(Bitmap bitmap, android.media.FaceDetector.Face[] faces) {
            // No face returns zero found, which the editor answers with its recognition-failed
            // dialog.
            if (!face)
                return 0;
            // Face is an inner class, so reflection builds it with the detector instance as its
            // outer object and then fills its private fields by name.
            Object f = faces[0] = ReflectionHelpers.callConstructor(android.media.FaceDetector.Face.class,
                    ClassParameter.from(android.media.FaceDetector.class, real));
            ReflectionHelpers.setField(f, "mMidPointX", bitmap.getWidth() / 2f);
            ReflectionHelpers.setField(f, "mMidPointY", MID_Y);
            ReflectionHelpers.setField(f, "mEyesDist", EYES);
            return 1;
        }
    }

    EditorActivity activity;
    StickersArea area;
    Bitmap shot;

    @Before
    public void reset() {
        // MODE 0 puts the editor on eyes; only the eyes index is 1, and 0 on the other parts means
        // no sticker for them.
        Constants.MODE = 0;
        Constants.INDEX_EYES = 1;
        Constants.INDEX_NOSE = Constants.INDEX_HEAD = Constants.INDEX_LIPS = 0;
        Constants.CURRENT_CAMERA = 1;
        Constants.getInstance().finishBitmap = null;
    }

    @After
    public void noFill() {
        // Puts the ad's test fill back to off, so a test that turned it on does not leak into the
        // next.
        InterstitialAd.setTestFill(false);
    }

    /** Opens the editor on the photo, waits for the detection and draws the area once. */
    void open(boolean face) throws Exception {
        ShadowFaceFinder.face = face;
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(PHOTO);
        Constants.getInstance().captureBitmap = photo;
        ActivityController<EditorActivity> controller = Robolectric.buildActivity(EditorActivity.class).setup();
        // Gives the window focus, as a device would once the screen is shown.
        controller.windowFocusChanged(true);
        activity = controller.get();
        area = activity.findViewById(R.id.stickersArea);
        detected();
    }

    /** Waits for the detection and draws the area once. */
    void detected() throws Exception {
        // Detection finishes asynchronously. Each pass sleeps 20 ms and then idles the main looper
        // so posted results run, for about 10 seconds at most before the assertion fails.
        for (int i = 0; i < 500 && activity.progressBar.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals(View.GONE, activity.progressBar.getVisibility());
        // The snapshot has the view's size, so its pixels share coordinates with the stickers'
        // centres.
        shot = Bitmap.createBitmap(area.getWidth(), area.getHeight(), Bitmap.Config.ARGB_8888);
        area.draw(new Canvas(shot));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** A touch with one pointer per x,y pair. */
    void touch(int action, float... xy) {
        // Pointer ids run 0 to n-1 in argument order. The action is passed as given, so callers
        // encode the pointer index themselves for POINTER_DOWN.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long t = SystemClock.uptimeMillis();
        area.dispatchTouchEvent(MotionEvent.obtain(t, t, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    StickersArea.Img sticker(int type) {
        // Returns the first image of that type, or null if there is none.
        for (StickersArea.Img img : area.images)
            if (img.resourceType == type)
                return img;
        return null;
    }

    Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    float alpha(int id) {
        return activity.findViewById(id).getAlpha();
    }

    int photoTop() {
        // The photo is scaled to the area's width and centred. For a 480x800 area it is 360 tall,
        // so its top is (800 - 360) / 2 = 220.
        return (int) ((area.getHeight() - 300f * area.getWidth() / 400) / 2);
    }

    @Test
    public void faceGetsUprightStickersWithTheEyesBetweenTheEyes() throws Exception {
        Constants.INDEX_NOSE = Constants.INDEX_HEAD = Constants.INDEX_LIPS = 1;
        open(true);
        // The photo is fitted to the width and centred in the height.
        int dy = photoTop();
        // Just inside the photo's top edge the pixel is the photo colour; 2 px above it is not.
        assertEquals(PHOTO, shot.getPixel(1, dy + 1));
        assertNotEquals(PHOTO, shot.getPixel(1, dy - 2));
        // One sticker for each of the four parts turned on above.
        assertEquals(4, area.images.size());
        for (StickersArea.Img img : area.images)
            assertEquals(0, img.angle, 0.01);
        StickersArea.Img eyes = sticker(StickersArea.TYPE_EYES);
        assertEquals(area.getWidth() / 2f, eyes.centerX, 1);
        // The sticker sits a little above the reported midpoint, 110 * 0.97 = 106.7, moved down by
        // the photo's top. Its scaled width is 65 / 0.26 = 250.
        assertEquals(MID_Y * 0.97f + dy, eyes.centerY, 1);
        assertEquals(EYES / 0.26f, eyes.width * eyes.scaleX, 2);
        assertNotEquals(PHOTO, shot.getPixel((int) eyes.centerX, (int) eyes.centerY));
    }

    @Test
    public void noFaceShowsTheMessageAndNextPrevWrapAroundAtTheCentre() throws Exception {
        open(false);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Reads the dialog's text against the string resource the editor must use.
        assertEquals(activity.getString(R.string.recoqnitionFailed), shadowOf(dialog).getMessage());
        assertTrue(area.images.isEmpty());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        // Prev from index 1 goes to 0, which shows no eyes sticker.
        click(R.id.prev);
        assertEquals(0, Constants.INDEX_EYES);
        assertTrue(area.images.isEmpty());
        // Prev from 0 wraps to 2. Without a face, the new sticker is centred in the area.
        click(R.id.prev);
        assertEquals(2, Constants.INDEX_EYES);
        StickersArea.Img eyes = sticker(StickersArea.TYPE_EYES);
        assertEquals(area.getWidth() / 2, eyes.centerX, 0);
        assertEquals(area.getHeight() / 2, eyes.centerY, 0);
        assertEquals(70, eyes.b.getHeight());
        // Next from 2 wraps to 0 and empties the same Img object rather than removing it.
        click(R.id.next);
        assertEquals(0, Constants.INDEX_EYES);
        assertNull(eyes.b);
        click(R.id.next);
        assertEquals(1, Constants.INDEX_EYES);
        assertEquals(80, eyes.b.getHeight());
        // Refilling reuses the emptied Img, so the list still holds a single sticker.
        assertEquals(1, area.images.size());
    }

    @Test
    public void aSecondPhotoGetsItsStickersAndRemoveAllImagesClearsThemAll() throws Exception {
        Constants.INDEX_NOSE = 1;
        open(false);
        assertTrue(area.images.isEmpty());
        ShadowFaceFinder.face = true;
        // Setting the same photo again reruns detection, now with a face.
        area.setBitmap(Constants.getInstance().captureBitmap);
        detected();
        // Eyes and nose, the two parts with a non-zero index.
        assertEquals(2, area.images.size());
        area.removeAllImages();
        assertTrue(area.images.isEmpty());
    }

    @Test
    public void partButtonsLightAndNextSwapsTheStickerOnTheFace() throws Exception {
        open(true);
        for (int id : new int[]{R.id.eyesBtn, R.id.nosesBtn, R.id.headBtn, R.id.lipsBtn})
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        // The selected part's button shows at full alpha; the others show at 0.5.
        assertEquals(1f, alpha(R.id.eyesBtn), 0);
        click(R.id.nosesBtn);
        assertEquals(1, Constants.MODE);
        assertEquals(1f, alpha(R.id.nosesBtn), 0);
        assertEquals(0.5f, alpha(R.id.eyesBtn), 0);
        // Nose index 0 to 1 adds a nose sticker on the eyes' vertical line, below them.
        click(R.id.next);
        StickersArea.Img nose = sticker(StickersArea.TYPE_NOSE);
        StickersArea.Img eyes = sticker(StickersArea.TYPE_EYES);
        assertEquals(eyes.centerX, nose.centerX, 1);
        assertTrue(nose.centerY > eyes.centerY);
        Bitmap first = nose.b;
        // Moving to index 2 keeps the same Img and swaps only its bitmap.
        click(R.id.next);
        assertEquals(2, Constants.INDEX_NOSE);
        assertSame(nose, sticker(StickersArea.TYPE_NOSE));
        assertNotSame(first, nose.b);
        // Index 2 wraps to 0, leaving the nose Img with no bitmap.
        click(R.id.next);
        assertNull(nose.b);
        // A touch where the emptied sticker was hits nothing.
        touch(MotionEvent.ACTION_DOWN, nose.centerX, nose.centerY);
        assertFalse(StickersArea.isImageSelected);
    }

    @Test
    public void touchSelectsDragsPinchesAndRefuses() throws Exception {
        open(true);
        // Switches to the head part first, so the touch below must switch the mode back to eyes.
        click(R.id.headBtn);
        StickersArea.Img eyes = sticker(StickersArea.TYPE_EYES);
        float x = eyes.centerX, y = eyes.centerY, s = eyes.scaleX;
        touch(MotionEvent.ACTION_DOWN, x, y);
        assertTrue(StickersArea.isImageSelected);
        assertEquals(0, Constants.MODE);
        assertEquals(1f, alpha(R.id.eyesBtn), 0);
        assertEquals(0.5f, alpha(R.id.headBtn), 0);
        // A one-finger move of (30, 20) drags the centre by exactly that much.
        touch(MotionEvent.ACTION_MOVE, x + 30, y + 20);
        touch(MotionEvent.ACTION_UP, x + 30, y + 20);
        assertEquals(x += 30, eyes.centerX, 0.01);
        assertEquals(y += 20, eyes.centerY, 0.01);
        // A transparent corner of the box is not the sticker: the touch deselects.
        touch(MotionEvent.ACTION_DOWN, eyes.minX + 3, eyes.minY + 3);
        assertFalse(StickersArea.isImageSelected);
        assertEquals(0.5f, alpha(R.id.eyesBtn), 0);
        // Fingers 40 px apart in a row, then 60 px apart in a column: 1.5 times, a quarter turn.
        touch(MotionEvent.ACTION_DOWN, x - 20, y);
        // Pointer index 1 is shifted into the action, making it the second finger going down.
        touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, x - 20, y, x + 20, y);
        // The fingers go from 40 px apart on a row to 60 px apart on a column. The distance ratio
        // is 60 / 40 = 1.5, the angle changes from 0 to atan2(60, 0) = pi/2, and the midpoint
        // stays put.
        touch(MotionEvent.ACTION_MOVE, x, y - 30, x, y + 30);
        assertEquals(1.5f * s, eyes.scaleX, 0.01);
        assertEquals(1.5f * s, eyes.scaleY, 0.01);
        assertEquals(Math.PI / 2, eyes.angle, 0.01);
        // On to 6 times, past 4x: refused, the sticker keeps its last pose.
        touch(MotionEvent.ACTION_MOVE, x, y - 120, x, y + 120);
        assertEquals(1.5f * s, eyes.scaleX, 0.01);
        assertEquals(Math.PI / 2, eyes.angle, 0.01);
        // Lifting the last finger ends the gesture, so the next DOWN starts a fresh one.
        touch(MotionEvent.ACTION_UP, x, y - 120);
        // A drag that would take it off screen is refused.
        touch(MotionEvent.ACTION_DOWN, x, y);
        // The midpoint moves 400 px right; the refused pose leaves the centre at x.
        touch(MotionEvent.ACTION_MOVE, x + 400, y);
        assertEquals(x, eyes.centerX, 0.01);
        assertEquals(1.5f * s, eyes.scaleX, 0.01);
    }

    @Test
    public void setPosRefusesOffScreenAndTinyScalesBackToTheLastPose() throws Exception {
        open(true);
        StickersArea.Img eyes = sticker(StickersArea.TYPE_EYES);
        // The setPos arguments here are the centre, the two scales and the angle. An accepted call
        // returns true and becomes the pose that refused calls leave in place.
        assertTrue(eyes.setPos(150, 150, 1, 1, 0.3f));
        assertFalse(eyes.setPos(150, -100, 1, 1, 0));
        // Both refusals leave every field at the accepted pose: (150, 150), scale 1, angle 0.3.
        assertFalse(eyes.setPos(150, 150, 0.05f, 0.05f, 0));
        assertEquals(150, eyes.centerY, 0);
        assertEquals(1, eyes.scaleX, 0);
        assertEquals(0.3f, eyes.angle, 0);
    }

    @Test
    public void doneStoresTheDrawnAreaAndOpensShareAfterTheAd() throws Exception {
        // With a filled ad, some Done taps show the ad instead of opening the share screen.
        InterstitialAd.setTestFill(true);
        open(true);
        StickersArea.Img eyes = sticker(StickersArea.TYPE_EYES);
        touch(MotionEvent.ACTION_DOWN, eyes.centerX, eyes.centerY);
        assertTrue(StickersArea.isImageSelected);
        // The filled ad shows on some taps; the others open the share screen at once.
        Intent share;
        // Keeps tapping Done while each tap opens ShareActivity directly, and stops at the first
        // tap that starts nothing, which is the one that showed the ad. The first pass always
        // taps, and more than 40 taps fails the test.
        for (int i = 0; (share = started()) != null || i == 0; i++) {
            if (share != null)
                assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
            assertTrue(i < 40);
            activity.findViewById(R.id.done).performClick();
        }
        // Cleared so the checks below read the bitmap stored on the path that runs when the looper
        // idles after the ad.
        Constants.getInstance().finishBitmap = null;
        idle();
        assertEquals(ShareActivity.class.getName(), started().getComponent().getClassName());
        Bitmap done = Constants.getInstance().finishBitmap;
        // Done leaves no sticker selected.
        assertFalse(StickersArea.isImageSelected);
        assertEquals(area.getWidth(), done.getWidth());
        assertEquals(PHOTO, done.getPixel(1, photoTop() + 1));
        int cx = (int) eyes.centerX, cy = (int) eyes.centerY;
        // The stored bitmap matches the earlier drawing at the sticker's centre, so it holds the
        // area as drawn.
        assertEquals(shot.getPixel(cx, cy), done.getPixel(cx, cy));
    }

    @Test
    public void cancelAndBackCloseTheEditor() {
        activity = Robolectric.buildActivity(EditorActivity.class).setup().get();
        // Cancel finishes the editor; a fresh editor is then built to check Back the same way.
        click(R.id.cancel);
        assertTrue(activity.isFinishing());
        activity = Robolectric.buildActivity(EditorActivity.class).setup().get();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
