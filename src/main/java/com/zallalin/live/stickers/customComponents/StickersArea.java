/*
 * A custom Android View that shows a photo scaled to fit, finds faces in it with the Mobile Vision
 * face detector, and lays eye, nose, head and mouth sticker bitmaps over the face whose center is
 * nearest a fixed point. The user can then drag, scale and rotate each sticker. setBitmap scales
 * the photo, runs detection and decodes the four sticker bitmaps; the next onDraw narrows the
 * faces to one and builds an Img per sticker from its landmarks. Placement runs through shared
 * outer fields: an add method fills lastX, lastY, lastScaleX, lastScaleY and lastAngle and sets
 * lookAtLastValues, and the new Img's load reads them. Touches go to a MultiTouchController, which
 * calls back into the MultiTouchObjectCanvas overrides here, and Img.setPos rejects out-of-range
 * moves by restoring the last accepted values.
 */
package com.zallalin.live.stickers.customComponents;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.FaceDetector;
import com.google.android.gms.vision.face.Landmark;
import com.zallalin.live.stickers.EditorActivity;
import com.zallalin.live.stickers.R;
import com.zallalin.live.stickers.helpers.Constants;
import com.zallalin.live.stickers.helpers.ExifUtil;
import com.zallalin.live.stickers.helpers.ImageHelper;
import com.zallalin.live.stickers.helpers.async.AsyncHelper;
import com.zallalin.live.stickers.helpers.async.IOnAsyncTaskListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Stickers live in images in draw order: the last entry is drawn on top and is hit-tested first.
 * The view is its own MultiTouchObjectCanvas, so the controller it owns reads and writes sticker
 * transforms through the overrides below.
 */
public class StickersArea extends View implements MultiTouchController.MultiTouchObjectCanvas<StickersArea.Img> {
    // Sticker types
    public static final int TYPE_EYES = 1;
    /**
     * These values are stored in Img.resourceType and sent to OnSelectInterface.onSelectImage.
     * setBitmapByType and the ByType select and remove methods match on them.
     */
    public static final int TYPE_NOSE = 3;
    public static final int TYPE_HEAD = 2;
    public static final int TYPE_LIPS = 4;
    static float imageWidth;
    static float imageHeight;
    /**
     * setScale recomputes this as one tenth of the screen width minus 10 px. Img.setPos rejects
     * any box that does not reach into the area this far in from every edge. Because the field is
     * static, the latest view to run setScale sets it for all views.
     */
    private static float SCREEN_MARGIN = 100;
    /**
     * These bitmaps and the aspect fields below are static, so every StickersArea shares them.
     * setBitmap nulls the bitmaps and the setSticker methods decode them again.
     */
    private static Bitmap stickerEyes;
    private static Bitmap stickerNose;
    private static Bitmap stickerHead;
    private static Bitmap stickerLips;
    /**
     * Width divided by height of each sticker bitmap. The add methods divide a target width by it
     * to keep proportions: width 250 with aspect 2 gives height 125.
     */
    private static float aspectEyes;
    private static float aspectNose;
    private static float aspectHead;
    private static float aspectLips;
    private static final float TOUCH_TOLERANCE = 8f;
    /**
     * Static and shared across instances. Each select method that finds an image sets it, and
     * nothingSelected clears it.
     */
    public static boolean isImageSelected = false;
    /**
     * Static, so onSizeChanged allocates the off-screen bitmap and mCanvas only on the first size
     * change in the process, not once per view.
     */
    public static boolean firstCanvasInit = true; // First init of canvas
    /**
     * Bit flags tested against UIMode: bit 1 allows rotation, and bit 2 switches from one uniform
     * scale to separate x and y scales.
     */
    private static final int UI_MODE_ROTATE = 1;
    private static final int UI_MODE_ANISOTROPIC_SCALE = 2;
    public ArrayList<Img> images = new ArrayList<>();
    public Context context;
    /**
     * Id of the selected Img, or -1 for none. Ids start at 1, so -1 never matches an image.
     */
    int currentImageId = -1;
    int nextImageID = 0;
    private MultiTouchController<Img> multiTouchController = new MultiTouchController<>(this);
    private MultiTouchController.PointInfo currTouchPoint = new MultiTouchController.PointInfo();
    /**
     * trackballClicked cycles this through 1, 2 and 0. getPositionAndScale and Img.setPos read it
     * as bit flags.
     */
    private int UIMode = UI_MODE_ROTATE;
    private Paint linePaintTouchPointCircle = new Paint();
    float scale = 0.0f;
    public float myWidth;
    public float myHeight;
    /**
     * Seed transform shared with Img. The add and changeSticker methods write a placement here
     * before calling addImage, and Img.load reads it when lookAtLastValues is set. Img.setPos
     * writes back each accepted transform and restores from these values when it rejects a move.
     */
    public float lastX;
    public float lastY;
    public float lastScaleX = 1.0f;
    public float lastScaleY = 1.0f;
    public float lastAngle = 0.0f;
    /**
     * When true, Img.setPos skips its margin and scale checks. Img.load then takes only the seed's
     * center, using the computed scale and angle 0.
     */
    public boolean firstInit;
    /**
     * One-shot request for the next Img.load to use the last* values. Each load branch that honors
     * it clears it again.
     */
    public boolean lookAtLastValues = false;
    public int realWidth = 0;
    public int realHeight = 0;
    public Canvas mCanvas;
    float finalScale = 1;
    private int resID;
    private PointF leftEye = null;
    private PointF rightEye;
    private PointF nose;
    private PointF leftLips;
    private PointF rightLips;
    /**
     * Maps a landmark type to an (x, y) fraction of the face box. getLandmarkPosition uses it when
     * a face lacks that landmark.
     */
    private Map<Integer, PointF> mPreviousProportions = new HashMap<Integer, PointF>();
    /**
     * The photo scaled to fit the view. onDraw draws it centered, and it is the frame given to the
     * detector, so every face coordinate is in its pixel space.
     */
    private Bitmap mBitmap;
    /**
     * Faces from the last detection, keyed by the detector. After the first draw,
     * addStickersForCenterFace leaves at most one face, under key 0, so the loop index in the
     * changeSticker methods equals the face index stored on that face's stickers.
     */
    private SparseArray<Face> mFaces;
    OnSelectInterface listener;
    Paint mPaint = new Paint();
    /**
     * Offset that centers mBitmap on the canvas, set in each onDraw. Adding it turns a face
     * coordinate in mBitmap space into view space.
     */
    int deltaX, deltaY;
    /**
     * Set by the constructors and setBitmap, and cleared by addStickersForCenterFace, so automatic
     * placement runs once per photo.
     */
    boolean flag;
    boolean canTouch = true;
    boolean toast = true;

    public void setListener(OnSelectInterface listener) {
        this.listener = listener;
    }

    /**
     * Receives the Img id and sticker type each time a sticker becomes selected, and (-1, -1) when
     * the selection is cleared.
     */
    public interface OnSelectInterface {
        void onSelectImage(int id, int type);
    }

    /**
     * The one- and two-argument constructors chain down to this one and then repeat setScale and
     * initSqareOverImage, which gives the same result again.
     */
    public StickersArea(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        setScale();
        initSqareOverImage();
        flag = true;
    }

    public void initSqareOverImage() {

        linePaintTouchPointCircle = new Paint();
        linePaintTouchPointCircle.setColor(Color.RED);
        linePaintTouchPointCircle.setStrokeWidth(5);
        linePaintTouchPointCircle.setStyle(Paint.Style.STROKE);
        linePaintTouchPointCircle.setAntiAlias(true);
    }

    public StickersArea(Context context) {
        this(context, null);
        this.context = context;
        initSqareOverImage();
        flag = true;
    }

    /**
     * The density multiplier grows with the screen diagonal. At 1080x1920 and 480 dpi the diagonal
     * is about 2203 px, or 4.6 inches, so scale stays at density. At 1600x2560 and 320 dpi it is
     * about 9.4 inches, so scale is twice density.
     */
    public void setScale() {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        double diag = Math.sqrt(dm.widthPixels * dm.widthPixels + dm.heightPixels * dm.heightPixels);
        scale = dm.density;
        double inches = diag / dm.densityDpi;
        if (inches > 9)
            scale = dm.density * 2;
        else if (inches > 6)
            scale = (float) (dm.density * 1.5);
        // widthPixels / 10 is integer division, so a width of 1085 gives 108 - 10 = 98.
        SCREEN_MARGIN = (dm.widthPixels / 10) - 10;
    }

    public StickersArea(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
        setScale();
        initSqareOverImage();
        flag = true;
    }

    /**
     * Recycles every sticker bitmap and the off-screen bitmap from onSizeChanged, then empties the
     * list and drops it. Afterwards images is null; unloadImages, removeAllImages and onDraw check
     * for that.
     */
    public void clearWorkArea() {
        unloadImages();
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
        images.clear();
        images = null;
        System.gc();
    }

    public void setWidth(float width) {
        myWidth = width;
    }

    public void setHeight(float height) {
        myHeight = height;
    }


    public int getNumOfImages() {
        return images.size();
    }


    public boolean noImages() {
        if (images.size() == 0) {
            return true;
        }
        return false;
    }

    public Img getImage(int index) {
        return images.get(index);
    }

    /**
     * Puts img at index and returns the Img it replaced without unloading it, so the caller owns
     * the old bitmaps.
     */
    public Img changeImageAt(int index, Img img) {
        Img tmp = images.get(index);
        images.set(index, img);
        return tmp;
    }

    /**
     * Recycles each sticker's bitmaps but leaves the entries in the list.
     */
    public void unloadImages() {
        if (images != null) {
            int n = images.size();
            for (int i = 0; i < n; i++) {
                Img img = images.get(i);
                img.unload();
            }
        }
    }


    public void loadImages(int[] imageIds) {
    }

    /**
     * Needs mBitmap. A 1080x1920 canvas and a 1080x1440 mBitmap give ratios 1.0 and 1.33, so the
     * result is 1.0.
     */
    public double calcFitRatio(Canvas canvas) {
        double hRatio = (double) canvas.getWidth() / mBitmap.getWidth();
        double vRatio = (double) canvas.getHeight() / mBitmap.getHeight();

        return Math.min(hRatio, vRatio);
    }


    /**
     * Off-screen ARGB_8888 bitmap the size of the view, created in onSizeChanged behind mCanvas.
     * The photo itself lives in mBitmap, not here.
     */
    private Bitmap bitmap;

    /**
     * A null photo is ignored. The static sticker bitmaps are cleared first. AsyncHelper then
     * drives three callbacks: onStart shows the editor's progress bar; inProgress scales the
     * photo, detects faces and decodes stickers; onFinish hides the bar and redraws, so onDraw
     * places the stickers.
     */
    public void setBitmap(final Bitmap bitmap) {
        if (bitmap == null) return;
        stickerEyes = null;
        stickerNose = null;
        stickerHead = null;
        stickerLips = null;
        // The faces of the new photo are reduced and given stickers on the next draw.
        flag = true;
        AsyncHelper asyncHelper = new AsyncHelper(new IOnAsyncTaskListener() {
            @Override
            public void onStart() {
                // The activity may be absent or finishing when a callback runs, so each touch of
                // the progress bar checks both.
                if (editorActivity != null && !editorActivity.isFinishing())
                    editorActivity.progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void inProgress() {
                if (bitmap != null) {
                    // Inside the callbacks, bitmap is the final parameter, which shadows the field
                    // of the same name. Example: a 3000x4000 photo in a 1080x1500 view gives
                    // ratios 0.36 and 0.375, so finalScale is 0.36 and mBitmap is 1080x1440.
                    float hRatio = (float) (StickersArea.this.getWidth()) / bitmap.getWidth();
                    float vRatio = (float) (StickersArea.this.getHeight()) / bitmap.getHeight();
                    finalScale = Math.min(hRatio, vRatio);

                    mBitmap = Bitmap.createScaledBitmap(
                            bitmap,
                            (int) (bitmap.getWidth() * finalScale),
                            (int) (bitmap.getHeight() * finalScale),
                            true
                    );
                }
                // All landmarks are requested because sticker placement needs them. With the front
                // camera, faces must span at least 35% of the image width and only the most
                // prominent face is reported; otherwise the minimum is 15%.
                FaceDetector previewDetector = new FaceDetector.Builder(StickersArea.this.context)
                        .setClassificationType(FaceDetector.ALL_CLASSIFICATIONS)
                        .setMode(FaceDetector.FAST_MODE)
                        .setTrackingEnabled(true)
                        .setLandmarkType(FaceDetector.ALL_LANDMARKS)
                        .setMinFaceSize((Constants.CURRENT_CAMERA == Camera.CameraInfo.CAMERA_FACING_FRONT) ? 0.35F : 0.15F)
                        .setProminentFaceOnly(Constants.CURRENT_CAMERA == Camera.CameraInfo.CAMERA_FACING_FRONT)
                        .build();

                // When the detector is not operational, mFaces keeps its previous value and
                // prepareStickers is skipped, so the sticker bitmaps stay null.
                if (previewDetector.isOperational()) {
                    try {
                        // Detection runs on the scaled mBitmap, so every face position and
                        // landmark is in mBitmap pixels.
                        Frame frame = new Frame.Builder().setBitmap(mBitmap).build();
                        mFaces = previewDetector.detect(frame);
                        prepareStickers();

                    } catch (Exception ex) {

                    }
                }
                previewDetector.release();

            }

            @Override
            public void onFinish() {
                if (editorActivity != null && !editorActivity.isFinishing())
                    editorActivity.progressBar.setVisibility(View.GONE);
                invalidate();
            }
        });
    }

    /**
     * Only decodes each sticker from the current indices in Constants and records its aspect.
     * Positioning waits for addStickersForFace during the next draw.
     */
    private void prepareStickers() {
        setStickerEyes(Constants.INDEX_EYES);
        setStickerNose(Constants.INDEX_NOSE);
        setStickerHead(Constants.INDEX_HEAD);
        setStickerLips(Constants.INDEX_LIPS);
    }


    /**
     * Replaces the bitmap of the first sticker with this type and face index and keeps its
     * transform and box, so the new art is drawn into the old box. It returns false when nothing
     * matches, so the caller adds a new sticker instead. The cast unboxes the Integer face index
     * that the add methods store.
     */
    private boolean setBitmapByType(int type, Bitmap temp, int faceIndex) {
        for (int i = 0; i < images.size(); i++) {
            if (images.get(i).resourceType == type && (int) images.get(i).characteristic == faceIndex) {
                images.get(i).b = temp;
                images.get(i).drawable = new BitmapDrawable(getResources(), temp);
                this.invalidate();
                return true;
            }
        }
        return false;
    }


    /**
     * The drawable name is built from the index: index 3 gives eyes_3. Decoding is sampled for a
     * 500x500 target, and the aspect stays unchanged when decoding yields null.
     */
    public void setStickerEyes(int index) {
        resID = getResources().getIdentifier("eyes_" + index, "drawable", getContext().getPackageName());
        stickerEyes = ImageHelper.decodeSampledBitmapFromResource(getResources(), resID, 500, 500);
        if (stickerEyes != null)
            aspectEyes = (float) stickerEyes.getWidth() / stickerEyes.getHeight();
    }

    /**
     * With no detected face, the eyes sticker tied to face 0 is swapped in place. If there is none
     * and decoding succeeded, a new one is added at the view center with unit scale and no
     * rotation. With faces, each face that has landmarks gets the same swap-or-add, and an added
     * sticker is positioned from the landmarks by addEyes.
     */
    public void changeStickerEyes(int index) {
        if (mFaces == null || mFaces.size() <= 0) {
            resID = getResources().getIdentifier("eyes_" + index, "drawable", getContext().getPackageName());
            stickerEyes = ImageHelper.decodeSampledBitmapFromResource(getResources(), resID, 500, 500);
            if (!(setBitmapByType(TYPE_EYES, stickerEyes, 0)) && stickerEyes != null) {
                restartLastValues();
                lookAtLastValues = true;
                // Integer division: a view 1081 px wide is centered at 540.
                lastX = getWidth() / 2;
                lastY = getHeight() / 2;
                addImage(stickerEyes, TYPE_EYES, 0);
            }
            return;
        }
        for (int i = 0; i < mFaces.size(); i++) {
            Face face = mFaces.valueAt(i);
            // The landmark fields are reset for each face, so a face missing a landmark cannot
            // reuse the previous face's point; the add method then skips that face.
            leftEye = null;
            rightEye = null;
            nose = null;
            leftLips = null;
            rightLips = null;
            if (face.getLandmarks() != null) {
                // leftEye takes the detector's RIGHT_EYE landmark and rightEye its LEFT_EYE. This
                // pairing is used throughout the class and sets the sign of every computed angle.
                leftEye = getLandmarkPosition(face, Landmark.RIGHT_EYE);
                rightEye = getLandmarkPosition(face, Landmark.LEFT_EYE);
                nose = getLandmarkPosition(face, Landmark.NOSE_BASE);
                leftLips = getLandmarkPosition(face, Landmark.RIGHT_MOUTH);
                rightLips = getLandmarkPosition(face, Landmark.LEFT_MOUTH);

                resID = getResources().getIdentifier("eyes_" + index, "drawable", getContext().getPackageName());
                stickerEyes = ImageHelper.decodeSampledBitmapFromResource(getResources(), resID, 500, 500);
                if (!(setBitmapByType(TYPE_EYES, stickerEyes, i))) {
                    if (stickerEyes != null) {
                        aspectEyes = (float) stickerEyes.getWidth() / stickerEyes.getHeight();
                        addEyes(i);
                    }
                }
                this.invalidate();
            }
        }
    }

    /**
     * Same as setStickerEyes, for drawables named nose_ plus the index.
     */
    public void setStickerNose(int index) {

        resID = getResources().getIdentifier("nose_" + index, "drawable", getContext().getPackageName());
        stickerNose = ImageHelper.decodeSampledBitmapFromResource(getResources(), resID, 500, 500);
        if (stickerNose != null)
            aspectNose = (float) stickerNose.getWidth() / stickerNose.getHeight();
    }

    /**
     * Same swap-or-add flow as changeStickerEyes, placing new nose stickers through addNose.
     */
    public void changeStickerNose(int index) {
        if (mFaces == null || mFaces.size() <= 0) {
            resID = getResources().getIdentifier("nose_" + index, "drawable", getContext().getPackageName());
            stickerNose = ImageHelper.decodeSampledBitmapFromResource(getResources(), resID, 500, 500);

            if (!(setBitmapByType(TYPE_NOSE, stickerNose, 0)) && stickerNose != null) {
                restartLastValues();
                lookAtLastValues = true;
                lastX = getWidth() / 2;
                lastY = getHeight() / 2;
                addImage(stickerNose, TYPE_NOSE, 0);
            }
            return;
        }
        for (int i = 0; i < mFaces.size(); i++) {
            Face face = mFaces.valueAt(i);
            leftEye = null;
            rightEye = null;
            nose = null;
            leftLips = null;
            rightLips = null;

            if (face.getLandmarks() != null) {
                leftEye = getLandmarkPosition(face, Landmark.RIGHT_EYE);
                rightEye = getLandmarkPosition(face, Landmark.LEFT_EYE);
                nose = getLandmarkPosition(face, Landmark.NOSE_BASE);
                leftLips = getLandmarkPosition(face, Landmark.RIGHT_MOUTH);
                rightLips = getLandmarkPosition(face, Landmark.LEFT_MOUTH);

                resID = getResources().getIdentifier("nose_" + index, "drawable", getContext().getPackageName());
                stickerNose = ImageHelper.decodeSampledBitmapFromResource(getResources(), resID, 500, 500);
                if (!(setBitmapByType(TYPE_NOSE, stickerNose, i))) {
                    if (stickerNose != null) {
                        aspectNose = (float) stickerNose.getWidth() / stickerNose.getHeight();
                        addNose(i);
                    }
                }
                this.invalidate();
            }
        }
    }

    /**
     * Same as setStickerEyes, for drawables named head_ plus the index.
     */
    public void setStickerHead(int index) {

        resID = getResources().getIdentifier("head_" + index, "drawable", getContext().getPackageName());
        stickerHead = ImageHelper.decodeSampledBitmapFromResource(getResources(), resID, 500, 500);
        if (stickerHead != null)
            aspectHead = (float) stickerHead.getWidth() / stickerHead.getHeight();
    }

    /**
     * Same swap-or-add flow as changeStickerEyes, placing new head stickers through addHead.
     */
    public void changeStickerHead(int index) {
        if (mFaces == null || mFaces.size() <= 0) {
            resID = getResources().getIdentifier("head_" + index, "drawable", getContext().getPackageName());
            stickerHead = ImageHelper.decodeSampledBitmapFromResource(getResources(), resID, 500, 500);

            if (!(setBitmapByType(TYPE_HEAD, stickerHead, 0)) && stickerHead != null) {
                restartLastValues();
                lookAtLastValues = true;
                lastX = getWidth() / 2;
                lastY = getHeight() / 2;
                addImage(stickerHead, TYPE_HEAD, 0);
            }
            return;
        }
        for (int i = 0; i < mFaces.size(); i++) {
            Face face = mFaces.valueAt(i);
            leftEye = null;
            rightEye = null;
            nose = null;
            leftLips = null;
            rightLips = null;

            if (face.getLandmarks() != null) {
                leftEye = getLandmarkPosition(face, Landmark.RIGHT_EYE);
                rightEye = getLandmarkPosition(face, Landmark.LEFT_EYE);
                nose = getLandmarkPosition(face, Landmark.NOSE_BASE);
                leftLips = getLandmarkPosition(face, Landmark.RIGHT_MOUTH);
                rightLips = getLandmarkPosition(face, Landmark.LEFT_MOUTH);

                resID = getResources().getIdentifier("head_" + index, "drawable", getContext().getPackageName());
                stickerHead = ImageHelper.decodeSampledBitmapFromResource(getResources(), resID, 500, 500);
                if (!(setBitmapByType(TYPE_HEAD, stickerHead, i))) {
                    if (stickerHead != null) {
                        aspectHead = (float) stickerHead.getWidth() / stickerHead.getHeight();
                        addHead(i);
                    }
                }
                this.invalidate();
            }
        }
    }

    /**
     * Lips stickers come from drawables named mouth_ plus the index.
     */
    public void setStickerLips(int index) {
        resID = getResources().getIdentifier("mouth_" + index, "drawable", getContext().getPackageName());
        stickerLips = ImageHelper.decodeSampledBitmapFromResource(getResources(), resID, 500, 500);
        if (stickerLips != null)
            aspectLips = (float) stickerLips.getWidth() / stickerLips.getHeight();
    }

    /**
     * Same swap-or-add flow as changeStickerEyes, placing new lips stickers through addLips.
     */
    public void changeStickerLips(int index) {
        if (mFaces == null || mFaces.size() <= 0) {
            resID = getResources().getIdentifier("mouth_" + index, "drawable", getContext().getPackageName());
            stickerLips = ImageHelper.decodeSampledBitmapFromResource(getResources(), resID, 500, 500);

            if (!(setBitmapByType(TYPE_LIPS, stickerLips, 0)) && stickerLips != null) {
                restartLastValues();
                lookAtLastValues = true;
                lastX = getWidth() / 2;
                lastY = getHeight() / 2;
                addImage(stickerLips, TYPE_LIPS, 0);
            }
            return;
        }
        for (int i = 0; i < mFaces.size(); i++) {
            Face face = mFaces.valueAt(i);
            leftEye = null;
            rightEye = null;
            nose = null;
            leftLips = null;
            rightLips = null;

            if (face.getLandmarks() != null) {
                leftEye = getLandmarkPosition(face, Landmark.RIGHT_EYE);
                rightEye = getLandmarkPosition(face, Landmark.LEFT_EYE);
                nose = getLandmarkPosition(face, Landmark.NOSE_BASE);
                leftLips = getLandmarkPosition(face, Landmark.RIGHT_MOUTH);
                rightLips = getLandmarkPosition(face, Landmark.LEFT_MOUTH);

                resID = getResources().getIdentifier("mouth_" + index, "drawable", getContext().getPackageName());
                stickerLips = ImageHelper.decodeSampledBitmapFromResource(getResources(), resID, 500, 500);
                if (!(setBitmapByType(TYPE_LIPS, stickerLips, i))) {
                    if (stickerLips != null) {
                        aspectLips = (float) stickerLips.getWidth() / stickerLips.getHeight();
                        addLips(i);
                    }
                }

                this.invalidate();
            }
        }
    }

    /**
     * Returns the detector's point for the landmark type, in mBitmap pixels. If the face lacks
     * that landmark, a stored fraction of the face box is used instead: fraction (0.5, 0.4) on a
     * face at (100, 200) sized 200x250 gives (200, 300). Returns null when neither exists, and the
     * add methods treat null as not placeable.
     */
    private PointF getLandmarkPosition(Face face, int landmarkId) {
        for (Landmark landmark : face.getLandmarks()) {
            if (landmark.getType() == landmarkId) {
                return landmark.getPosition();
            }
        }

        PointF landmarkPosition = mPreviousProportions.get(landmarkId);
        if (landmarkPosition == null) {
            return null;
        }

        float x = face.getPosition().x + (landmarkPosition.x * face.getWidth());
        float y = face.getPosition().y + (landmarkPosition.y * face.getHeight());
        return new PointF(x, y);
    }

    /**
     * Adds nothing unless both eye points and the bitmap exist. The width is the eye distance
     * divided by 0.26, so eyes 65 px apart give a 250 px sticker, and the height follows the
     * aspect. The seed goes into the last* fields, which addImage's Img.load consumes through
     * lookAtLastValues.
     */
    private void addEyes(int index) {
        if (stickerEyes != null && rightEye != null && leftEye != null) {
            restartLastValues();
            lookAtLastValues = true;
            // distance truncates to an int and the cast truncates again, so widths are whole
            // pixels.
            float imageWidth = (int) (distance(leftEye.x, leftEye.y, rightEye.x, rightEye.y) / 0.26f);
            int imageHeight = (int) (imageWidth / aspectEyes);
            lastX = (leftEye.x + rightEye.x) / 2 + deltaX;
            // The summed y is scaled by 0.97 before halving: eyes at y 400 and 410 give 392.85,
            // about 12 px above the true midpoint of 405.
            lastY = ((leftEye.y + rightEye.y) * 0.97f) / 2 + deltaY;
            // Taking off the PI/2 that calcRotationAngleInRadians adds leaves the eye-line
            // direction, so the sticker stands upright and follows the tilt of the eye line.
            lastAngle = (float) (calcRotationAngleInRadians(leftEye, rightEye) - Math.PI / 2);
            // The scale converts the bitmap's pixel width into the target: 250 px over a 500 px
            // bitmap gives 0.5.
            lastScaleX = imageWidth / stickerEyes.getWidth();
            lastScaleY = (float) imageHeight / stickerEyes.getHeight();
            addImage(stickerEyes, TYPE_EYES, index);
        }
    }

    /**
     * Needs a nose point. The center is the nose base itself. Both scales are the face width over
     * the sticker width, so a 300 px face and a 500 px sticker give 0.6. The angle follows the eye
     * line when both eyes were found; otherwise it stays 0 from restartLastValues.
     */
    private void addNose(int index) {
        if (stickerNose != null && nose != null) {
            restartLastValues();
            Face face = mFaces.valueAt(index);
            lookAtLastValues = true;
            lastX = (nose.x + nose.x) / 2 + deltaX;
            lastY = (nose.y + nose.y) / 2 + deltaY;
            lastScaleX = face.getWidth() / stickerNose.getWidth();
            lastScaleY = face.getWidth() / stickerNose.getWidth();
            if (leftEye != null && rightEye != null)
                lastAngle = (float) (calcRotationAngleInRadians(leftEye, rightEye) - Math.PI / 2);
            addImage(stickerNose, TYPE_NOSE, index);
        }
    }

    /**
     * The width is the mouth-corner distance divided by 0.36, so corners 72 px apart give 200 px.
     * The center is the corner midpoint moved down by 0.295 of the sticker height: with aspect 2
     * the height is 100 and the shift is 29.5 px.
     */
    private void addLips(int index) {
        if (stickerLips != null && rightLips != null && leftLips != null) {
            restartLastValues();
            lookAtLastValues = true;
            float imageWidth = (int) (distance(leftLips.x, leftLips.y, rightLips.x, rightLips.y) / 0.36f);
            int imageHeight = (int) (imageWidth / aspectLips);
            lastAngle = (float) (calcRotationAngleInRadians(leftLips, rightLips) - Math.PI / 2);
            lastScaleX = imageWidth / stickerLips.getWidth();
            lastScaleY = (float) imageHeight / stickerLips.getHeight();
            lastX = (leftLips.x + rightLips.x) / 2 + deltaX;
            lastY = (leftLips.y + rightLips.y) / 2 + deltaY + (imageHeight * 0.295f);
            addImage(stickerLips, TYPE_LIPS, index);
        }
    }

    /**
     * Anchored on the face box rather than on landmarks, so it is added even without eye points.
     * The width is face width / 0.625: a 250 px face gives 400 px, and with aspect 1.6 the height
     * is 250. The center sits one third down the face box minus half the sticker height (125
     * here), which lifts it above the upper face.
     */
    private void addHead(int index) {
        if (stickerHead != null) {
            Face face = mFaces.valueAt(index);
            restartLastValues();
            lookAtLastValues = true;
            float positionX = face.getPosition().x + (face.getWidth() / 2.0f);
            float positionY = face.getPosition().y + (face.getHeight() / 3.0f);
            float imageWidth = (int) (face.getWidth() / 0.625f);
            int imageHeight = (int) (imageWidth / aspectHead);
            lastX = positionX + deltaX;
            lastY = positionY - imageHeight / 2 + deltaY;
            if (leftEye != null && rightEye != null)
                lastAngle = (float) (calcRotationAngleInRadians(leftEye, rightEye) - Math.PI / 2);
            lastScaleX = imageWidth / stickerHead.getWidth();
            lastScaleY = (float) imageHeight / stickerHead.getHeight();
            addImage(stickerHead, TYPE_HEAD, index);
        }
    }

    /**
     * Reads the face's landmarks and adds eyes, nose, head and lips in that order, so lips end up
     * last in images and are drawn on top. A face with no landmark list gets no stickers.
     */
    public void addStickersForFace(int index) {
        Face face = mFaces.valueAt(index);
        leftEye = null;
        rightEye = null;
        nose = null;
        leftLips = null;
        rightLips = null;

        if (face.getLandmarks() != null) {
            leftEye = getLandmarkPosition(face, Landmark.RIGHT_EYE);
            rightEye = getLandmarkPosition(face, Landmark.LEFT_EYE);
            nose = getLandmarkPosition(face, Landmark.NOSE_BASE);
            leftLips = getLandmarkPosition(face, Landmark.RIGHT_MOUTH);
            rightLips = getLandmarkPosition(face, Landmark.LEFT_MOUTH);

            addEyes(index);
            addNose(index);
            addHead(index);
            addLips(index);
            // Clears the request so that a later addImage not seeded by an add method does not
            // reuse this placement.
            lookAtLastValues = false;
        }
    }

    /**
     * Resets the seed to the origin, unit scale and no rotation, so any value a method leaves
     * unset, such as the angle when eyes are missing, starts from a default instead of the
     * previous sticker's value.
     */
    private void restartLastValues() {
        lastX = lastY = 0;
        lastScaleX = lastScaleY = 1;
        lastAngle = 0;
    }

    /**
     * Returns radians in [0, 2PI): the direction from the center point to the target point, plus
     * PI/2.
     */
    public float calcRotationAngleInRadians(PointF centerPt, PointF targetPt) {
        // Example: center (100, 200) and target (200, 220) give atan2(20, 100), about 0.197.
        // Adding PI/2 gives 1.768, and callers subtract PI/2 again to get 0.197 rad, about 11.3
        // degrees.
        float theta = (float) Math.atan2(targetPt.y - centerPt.y,
                targetPt.x - centerPt.x);
        theta += Math.PI / 2.0;

        // Only atan2 results below -PI/2 turn negative here. Adding 2PI brings them into range:
        // -3PI/4 becomes -PI/4 and then 7PI/4.
        if (theta < 0)
            theta += 2.0 * Math.PI;
        return theta;
    }

    /**
     * Euclidean distance truncated toward zero: (0, 0) and (3, 4.9) give about 5.75, returned as
     * 5.
     */
    private int distance(float x1, float y1, float x2, float y2) {
        return (int) Math.sqrt((float) Math.pow((x1 - x2), 2) + (float) Math.pow((y1 - y2), 2));
    }

    // Picks the face whose center is closest to the fixed reference point
    private Face getCenterFace() {
        // face2 starts as the first entry and is replaced only by a strictly closer face, so a tie
        // keeps the earlier face. Closeness is the sum of the absolute x and y differences between
        // face center and reference point. Returns null when mFaces is empty.
        Face face2 = null;
        for (int index = 0; index < mFaces.size(); index++) {
            Face face1 = mFaces.valueAt(index);
            if (face2 == null) {
                face2 = face1;
            }
            if (face1 == null)
                continue;
            float centerX1 = face1.getPosition().x + (face1.getWidth() / 2.0f);
            float centerY1 = face1.getPosition().y + (face1.getHeight() / 2.0f);

            float centerX2 = face2.getPosition().x + (face2.getWidth() / 2.0f);
            float centerY2 = face2.getPosition().y + (face2.getHeight() / 2.0f);

            if ((Math.abs(centerX1 - 1.684317E07F) + Math.abs(centerY1 - 1.6843172E07F))
                    < (Math.abs(centerX2 - 1.684317E07F) + Math.abs(centerY2 - 1.6843172E07F))) {
                face2 = face1;
            }
        }
        return face2;
    }

    /**
     * Runs only while flag is set. mFaces is rebuilt to hold just the chosen face under key 0, and
     * stickers are added for it. When no face remains, an OK dialog reports the failure; the cast
     * requires the view's context to be an Activity.
     */
    private void addStickersForCenterFace(Canvas canvas, double scale) {
        if (flag) {
            Face faceCenter = getCenterFace();
            mFaces.clear();
            if (faceCenter != null)
                mFaces.put(0, faceCenter);

            for (int index = 0; index < mFaces.size(); index++) {
                addStickersForFace(index);
            }
            if (mFaces.size() == 0) {
                new CustomDialogOk((Activity) context, context.getString(R.string.recoqnitionFailed)).show();
            }
            // Clearing flag keeps later draws from adding a second set of stickers for the same
            // photo.
            flag = false;
        }
    }

    EditorActivity editorActivity;

    public void setEditorActivity(EditorActivity editorActivity) {
        this.editorActivity = editorActivity;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mBitmap != null) {

            // A 1080x1920 canvas and a 1080x1440 mBitmap give deltaX 0 and deltaY 240. These are
            // set before the placement below because the add methods add them to face coordinates.
            deltaX = (int) ((canvas.getWidth() - mBitmap.getWidth()) * 0.5f);
            deltaY = (int) ((canvas.getHeight() - mBitmap.getHeight()) * 0.5f);
            canvas.drawBitmap(mBitmap, deltaX, deltaY, mPaint);
        }

        // addStickersForCenterFace runs inside onDraw, so the first sticker placement happens
        // during the first draw after detection finishes.
        if (mBitmap != null && mFaces != null) {

            double scale = calcFitRatio(canvas);
            addStickersForCenterFace(canvas, scale);
        }

        // draw each image
        if (images != null) {
            int n = images.size();
            for (int i = 0; i < n; i++) {
                Img im = images.get(i);
                im.draw(canvas);
            }
        }
    }

    /**
     * Cycles UIMode 1 → 2 → 0 → 1: rotation with uniform scale, then separate x/y scale without
     * rotation, then uniform scale only. The new mode applies to the next gesture through
     * getPositionAndScale and Img.setPos.
     */
    public void trackballClicked() {
        UIMode = (UIMode + 1) % 3;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return multiTouchController.onTouchEvent(event);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The off-screen bitmap takes the new w x h, but only once per process, because
        // firstCanvasInit is static; later size changes keep the first bitmap.
        super.onSizeChanged(w, h, oldw, oldh);
        if (firstCanvasInit) {
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            mCanvas = new Canvas(bitmap);
            firstCanvasInit = false;
        }
    }

    /**
     * Scans from the end of images, the topmost sticker, so overlapping stickers resolve to the
     * one on top. containsPoint also requires an opaque pixel, so a touch on a transparent part
     * falls through to stickers below. Returns null when nothing is hit.
     */
    @Override
    public Img getDraggableObjectAtPoint(MultiTouchController.PointInfo touchPoint) {
        int n = images.size();
        float x = touchPoint.getX();
        float y = touchPoint.getY();
        for (int i = n - 1; i >= 0; i--) {
            Img im = images.get(i);
            if (im.containsPoint(x, y))
                return im;
        }
        return null;
    }

    /**
     * Returns whether an image is currently selected.
     */
    public boolean isImageSelected() {
        return isImageSelected;
    }

    /**
     * Linear search by id. Returns null when nothing is selected, because currentImageId is then
     * -1.
     */
    public Img getSelectedImage() {
        for (Img img : images) {
            if (img.id == currentImageId) {
                return img;
            }
        }
        return null;
    }

    /**
     * Selects the topmost sticker: records its id, notifies the listener, moves it to the end of
     * the list, and copies its transform into the last* fields, so a rejected move in setPos
     * reverts to it. With an empty list, nothing changes and null is returned.
     */
    public Img selectLastImage() {
        int lastPosition = images.size() - 1;
        if (lastPosition >= 0) {
            Img img = images.get(lastPosition);
            currentImageId = img.id;
            if (listener != null)
                listener.onSelectImage(img.id, img.resourceType);
            images.remove(img);
            images.add(img);
            lastX = img.getCenterX();
            lastY = img.getCenterY();
            lastScaleX = img.getScaleX();
            lastScaleY = img.getScaleY();
            lastAngle = img.getAngle();
            isImageSelected = true;
            return img;
        }
        return null;
    }

    /**
     * Same as selectLastImage, but for the topmost sticker of the given type. Moving it to the end
     * brings it to the top of the draw order and makes it first in hit-testing.
     */
    public Img selectLastImageByType(int type) {
        for (int lastPosition = images.size() - 1; lastPosition >= 0; lastPosition--) {
            Img img = images.get(lastPosition);
            if (img.resourceType == type) {
                currentImageId = img.id;
                if (listener != null)
                    listener.onSelectImage(img.id, img.resourceType);
                images.remove(img);
                images.add(img);
                lastX = img.getCenterX();
                lastY = img.getCenterY();
                lastScaleX = img.getScaleX();
                lastScaleY = img.getScaleY();
                lastAngle = img.getAngle();
                isImageSelected = true;
                return img;
            }
        }
        return null;
    }

    /**
     * The controller calls this with the sticker under the touch. A non-null img becomes current,
     * moves to the end so it is drawn on top, and seeds the last* fields from its transform. A
     * null img leaves the selection as it was.
     */
    @Override
    public void selectObject(Img img, MultiTouchController.PointInfo touchPoint) {
        currTouchPoint.set(touchPoint);
        if (img != null) {
            currentImageId = img.id;
            if (listener != null)
                listener.onSelectImage(img.id, img.resourceType);
            images.remove(img);
            images.add(img);
            lastX = img.getCenterX();
            lastY = img.getCenterY();
            lastScaleX = img.getScaleX();
            lastScaleY = img.getScaleY();
            lastAngle = img.getAngle();
            isImageSelected = true;
        }
        invalidate();
    }

    public Img getLastImage() {
        if (this.images.size() > 0) {
            return this.images.get(this.images.size() - 1);
        }
        return null;
    }

    public Img getLastImageByType(int type) {
        for (int i = images.size() - 1; i >= 0; i--) {
            if (images.get(i).resourceType == type) {
                return images.get(i);
            }
        }
        return null;
    }

    /**
     * Recycles the topmost sticker's bitmaps before dropping it, and does nothing for a null or
     * empty list. The selected id is not cleared here.
     */
    public void removeLastImage() {
        if (this.images != null && this.images.size() > 0) {
            this.images.get(this.images.size() - 1).unload();
            this.images.remove(this.images.size() - 1);
            invalidate();
        }
    }

    /**
     * Matches by reference, not by id, and removes at most one entry. It does not invalidate, so
     * the caller must trigger a redraw.
     */
    public void removeImage(Img image) {
        for (int i = images.size() - 1; i >= 0; i--) {
            if (images.get(i) == image) {
                images.get(i).unload();
                images.remove(i);
                return;
            }
        }
    }

    public void removeAllImages() {
        if (this.images != null) {
            // Every image is unloaded, then the list is emptied.
            unloadImages();
            this.images.clear();
        }
    }

    /**
     * Removes only the topmost sticker of this type and redraws. Does nothing when no sticker of
     * the type exists.
     */
    public void removeLastImageByType(int type) {
        for (int i = images.size() - 1; i >= 0; i--) {
            if (images.get(i).resourceType == type) {
                if (type != TYPE_LIPS)
                    images.get(i).unload();
                images.remove(i);
                invalidate();
                return;
            }
        }
    }

    /**
     * Reports a sticker's center, scales and angle to the controller, with three flags that follow
     * UIMode. With bit 2 clear, the uniform scale is editable; it is the average of scaleX and
     * scaleY, so 0.5 and 0.7 give 0.6. With bit 2 set, the x and y scales are editable separately,
     * and with bit 1 set the angle is editable.
     */
    @Override
    public void getPositionAndScale(Img img, MultiTouchController.PositionAndScale objPosAndScaleOut) {
        objPosAndScaleOut.set(img.getCenterX(), img.getCenterY(),
                (UIMode & UI_MODE_ANISOTROPIC_SCALE) == 0,
                (img.getScaleX() + img.getScaleY()) / 2, (UIMode & UI_MODE_ANISOTROPIC_SCALE) != 0,
                img.getScaleX(),
                img.getScaleY(), (UIMode & UI_MODE_ROTATE) != 0,
                img.getAngle());
    }

    /**
     * Controller callback for each gesture step. It returns Img.setPos's verdict and redraws only
     * when the move was accepted.
     */
    @Override
    public boolean setPositionAndScale(Img img, MultiTouchController.PositionAndScale newImgPosAndScale, MultiTouchController.PointInfo touchPoint) {
        currTouchPoint.set(touchPoint);
        boolean ok = img.setPos(newImgPosAndScale);
        if (ok)
            invalidate();
        return ok;
    }

    /**
     * Adds a sticker sized to cover a face box: Img.load decodes the resource and multiplies the
     * face coordinates by scale. The id is taken before adding, so each Img gets a new, increasing
     * id.
     */
    public void addImage(int resourceId, float scale, Face face) {
        int id = ++nextImageID;

        images.add(new Img(id, "", resourceId, context.getResources(), face, scale));
        images.get(images.size() - 1).load(context.getResources());
        invalidate();
    }

    /**
     * Adds a resource-backed sticker. Its placement comes from the last* fields when
     * lookAtLastValues is set; otherwise it goes at the middle of myWidth x myHeight with unit
     * scale.
     */
    public void addImage(int resourceId, int type, Object face) {
        int id = ++nextImageID;

        images.add(new Img(id, "", resourceId, context.getResources(), type, face));
        images.get(images.size() - 1).load(context.getResources());
        invalidate();
    }

    /**
     * The Img keeps this same Bitmap object, so unloading the sticker recycles the caller's
     * bitmap. Always returns true.
     */
    public boolean addImage(Bitmap bitmap, int type, Object face) {
        int id = ++nextImageID;
        images.add(new Img(id, bitmap, 0, context.getResources(), type, face));
        images.get(images.size() - 1).load(bitmap);
        invalidate();
        return true;
    }

    /**
     * resourceId -1 marks a file-backed sticker, which is decoded from path in Img.load(String).
     */
    public void addImage(String path, int type, Object face) {
        int id = ++nextImageID;

        images.add(new Img(id, path, -1, context.getResources(), type, face));
        images.get(images.size() - 1).load(path);
        invalidate();
    }

    /**
     * Unloads and removes the one sticker whose id is current, then clears the selection and
     * notifies the listener. With nothing selected (-1), no id matches and nothing changes.
     */
    public void removeSelected() {
        for (int i = 0; i < images.size(); i++) {
            if (currentImageId == images.get(i).id) {
                images.get(i).unload();
                images.remove(i);
                nothingSelected();
                return;
            }
        }
    }

    @Override
    public void nothingSelected() {
        currentImageId = -1;
        if (listener != null)
            listener.onSelectImage(-1, -1);
        isImageSelected = false;
        invalidate();
    }

    /**
     * One sticker: its bitmap and drawable, its size in drawable pixels, and a transform made of
     * center, per-axis scale and angle in radians. minX..maxY is the unrotated box that size times
     * scale spans around the center. draw rotates that box by the angle, and containsPoint tests
     * against the same rotated box.
     */
    public class Img {
        private int id;
        private int resourceId;
        public String path;
        public int width;
        public int height;
        public int displayWidth;
        public int displayHeight;
        public float centerX;
        public float centerY;
        public float scaleX;
        public float scaleY;
        public float angle;
        public float minX;
        public float minY;
        public float maxX;
        public float maxY;
        public Drawable drawable;
        public Bitmap b;
        public Bitmap nativeBitmap;
        public int filterPosition = 38;
        public boolean flipX, flipY;
        public int resourceType;
        /**
         * For stickers from the face-landmark methods this holds the boxed face index that
         * setBitmapByType matches. The Face constructor stores the Face here, and unload sets it
         * to null.
         */
        public Object characteristic;

        public boolean isFlipY() {
            return flipY;
        }

        public boolean isFlipX() {
            return flipX;
        }

        public Matrix mMatrix = new Matrix();
        Face face;

        public Img(int id, Bitmap b, int resourceId, android.content.res.Resources res,
                   int resourceType, Object characteristic) {
            this.id = id;
            this.b = b;
            this.resourceId = resourceId;
            this.resourceType = resourceType;
            firstLoad = true;
            this.characteristic = characteristic;
            flipX = false;
            flipY = false;
            nativeBitmap = null;
            filterPosition = 38;
            getMetrics(res);
        }

        public Img(int id, String path, int resourceId, android.content.res.Resources res,
                   int resourceType, Object characteristic) {
            this.id = id;
            this.path = path;
            this.resourceId = resourceId;
            this.resourceType = resourceType;
            this.characteristic = characteristic;
            flipX = false;
            flipY = false;
            nativeBitmap = null;
            filterPosition = 38;
            getMetrics(res);
        }

        float myScale;

        /**
         * Face-based constructor. myScale maps face coordinates into view coordinates in
         * load(Resources). resourceType stays 0, which matches none of the TYPE_ constants.
         */
        public Img(int id, String path, int resourceId, android.content.res.Resources res,
                   Face face, float scale) {
            this.id = id;
            this.path = path;
            this.resourceId = resourceId;
            this.characteristic = face;
            nativeBitmap = null;
            filterPosition = -1;
            this.face = face;
            myScale = scale;

            getMetrics(res);
        }

        /**
         * The long side of the screen becomes the width in landscape and the short side otherwise.
         * A 1080x1920 screen gives 1080x1920 in portrait and 1920x1080 in landscape, whichever way
         * the metrics report it.
         */
        private void getMetrics(android.content.res.Resources res) {
            DisplayMetrics metrics = res.getDisplayMetrics();
            if (res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                displayWidth = Math.max(metrics.widthPixels, metrics.heightPixels);
            } else {
                displayWidth = Math.min(metrics.widthPixels, metrics.heightPixels);
            }

            if (res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                displayHeight = Math.min(metrics.widthPixels, metrics.heightPixels);
            } else {
                displayHeight = Math.max(metrics.widthPixels, metrics.heightPixels);
            }
        }

        /**
         * Each load variant runs only while this is true and then clears it, so a second load call
         * is ignored and never replaces the bitmap or the position.
         */
        private boolean firstLoad = true;

        /**
         * Decodes from resourceId when it is positive, sampled for a square of 250 * scale px
         * (scale 3 gives 750). Otherwise it decodes from path at 125 * scale (375). A non-null
         * path also gets its EXIF rotation applied. The size then comes from the drawable, and one
         * of three cases below sets the position.
         */
        public void load(android.content.res.Resources res) {
            if (firstLoad) {
                getMetrics(res);
                if (resourceId > 0) {
                    b = ImageHelper.decodeSampledBitmapFromResource(res, resourceId, (int) (250 * scale + 0.5f), (int) (250 * scale + 0.5f));
                    if (path != null) {
                        b = ExifUtil.rotateBitmap(path, b);
                    }
                } else {
                    b = ImageHelper.decodeSampledBitmapFromResource(path, (int) (125 * scale + 0.5f), (int) (125 * scale + 0.5f));
                    if (path != null) {
                        b = ExifUtil.rotateBitmap(path, b);
                    }
                }
                drawable = new BitmapDrawable(getResources(), b);

                width = drawable.getIntrinsicWidth();
                height = drawable.getIntrinsicHeight();
                float newWidth = 0f;
                float newHeight = 0f;
                float x;
                float y;
                // The face box is mapped by myScale, and one factor fits both axes: the larger
                // ratio, so the sticker covers the box. A 200x300 face on a 400x400 drawable gives
                // 0.5 and 0.75, so 0.75 is used for both. The center is the box center.
                if (face != null) {
                    float faceLeft = face.getPosition().x * myScale;
                    float faceTop = face.getPosition().y * myScale;
                    float faceRight = (face.getPosition().x + face.getWidth()) * myScale;
                    float faceBottom = (face.getPosition().y + face.getHeight()) * myScale;
                    newWidth = (faceRight - faceLeft) / width;
                    newHeight = (faceBottom - faceTop) / height;
                    newWidth = newHeight = Math.max(newWidth, newHeight);
                    x = (faceLeft + faceRight) / 2f;
                    y = (faceTop + faceBottom) / 2f;
                } else {
                    // Without a face, the sticker starts at the middle of the size set through
                    // setWidth and setHeight, at unit scale.
                    x = myWidth / 2f;
                    y = myHeight / 2f;
                    newWidth = 1f;
                    newHeight = 1f;
                }
                firstLoad = false;
                // With firstInit and a pending seed, the seed's center is used with the computed
                // scale and no rotation. With only a seed, the full last* transform is used.
                // Otherwise the computed center and scale apply.
                if (firstInit && lookAtLastValues) {
                    setPos(lastX, lastY, newWidth, newHeight, 0.0f);
                    lookAtLastValues = false;
                } else if (lookAtLastValues) {
                    setPos(lastX, lastY, lastScaleX, lastScaleY, lastAngle);
                    lookAtLastValues = false;
                } else
                    setPos(x, y, newWidth, newHeight, 0.0f);
            }
        }

        /**
         * Takes the given bitmap without decoding. It is placed by the last* seed when one is
         * pending, otherwise at unit scale in the middle of myWidth x myHeight.
         */
        public void load(Bitmap bitmap) {
            if (firstLoad) {
                b = bitmap;
                drawable = new BitmapDrawable(getResources(), b);
                width = drawable.getIntrinsicWidth();
                height = drawable.getIntrinsicHeight();
                float x = myWidth / 2f;
                float y = myHeight / 2f;
                firstLoad = false;
                if (lookAtLastValues) {
                    setPos(lastX, lastY, lastScaleX, lastScaleY, lastAngle);
                    lookAtLastValues = false;
                } else
                    setPos(x, y, 1.0f, 1.0f, 0.0f);
            }
        }


        /**
         * Decodes the file sampled for a square of 125 * scale px, where scale is the view's
         * field. Placement follows the same two cases as load(Bitmap).
         */
        public void load(String path) {
            if (firstLoad) {
                b = ImageHelper.decodeSampledBitmapFromResource(path, (int) (125 * scale + 0.5f), (int) (125 * scale + 0.5f));
                drawable = new BitmapDrawable(getResources(), b);
                width = drawable.getIntrinsicWidth();
                height = drawable.getIntrinsicHeight();
                float x = myWidth / 2f;
                float y = myHeight / 2f;
                firstLoad = false;
                if (lookAtLastValues) {
                    setPos(lastX, lastY, lastScaleX, lastScaleY, lastAngle);
                    lookAtLastValues = false;
                } else {
                    setPos(x, y, 1.0f, 1.0f, 0.0f);
                }
            }
        }

        /**
         * Recycles b and nativeBitmap and drops the drawable. Afterwards draw only logs this
         * sticker and inclusiveContains reports no hit for it.
         */
        public void unload() {
            drawable = null;
            if (b != null) {
                b.recycle();
                b = null;
            }
            if (nativeBitmap != null) {
                nativeBitmap.recycle();
                nativeBitmap = null;
            }
            characteristic = null;
            System.gc();
        }

        /**
         * Maps a controller result onto setPos: in anisotropic mode it passes the separate x and y
         * scales, otherwise the uniform scale for both axes.
         */
        public boolean setPos(MultiTouchController.PositionAndScale newImgPosAndScale) {
            return setPos(newImgPosAndScale.getXOff(), newImgPosAndScale.getYOff(),
                    (UIMode & UI_MODE_ANISOTROPIC_SCALE) != 0 ?
                            newImgPosAndScale.getScaleX() : newImgPosAndScale.getScale(),
                    (UIMode & UI_MODE_ANISOTROPIC_SCALE) != 0 ?
                            newImgPosAndScale.getScaleY() : newImgPosAndScale.getScale(),
                    newImgPosAndScale.getAngle());
        }

        /**
         * The box extends half the size times scale on each side of the center. Unless firstInit
         * is set, a transform is rejected when its box misses the inner area or either scale is
         * above 4 or below 0.1. On rejection the Img takes the outer last* values, keeps its old
         * box, and false is returned. An accepted transform is stored both here and in the outer
         * last* fields, where it becomes the fallback for the next rejected step.
         */
        public boolean setPos(float centerX, float centerY, float scaleX, float scaleY, float angle) {
            float ws = (width / 2) * scaleX;
            float hs = (height / 2) * scaleY;
            float minX = centerX - ws;
            float minY = centerY - hs;
            float maxX = centerX + ws;
            float maxY = centerY + hs;
            // With myWidth 1080 and a margin of 98, a box whose minX is 990 lies past 982 and is
            // rejected. A box from -50 to 150 reaches past 98 and passes the x test.
            boolean condition = minX > (myWidth - SCREEN_MARGIN) || maxX < SCREEN_MARGIN ||
                    minY > (myHeight - SCREEN_MARGIN) || maxY < SCREEN_MARGIN;
            if (!firstInit && condition) {
                this.centerX = StickersArea.this.lastX;
                this.centerY = StickersArea.this.lastY;
                this.scaleX = StickersArea.this.lastScaleX;
                this.scaleY = StickersArea.this.lastScaleY;
                this.angle = StickersArea.this.lastAngle;
                return false;
            }

            if (((scaleX > 4 && !firstInit) || (scaleY > 4 && !firstInit))
                    || ((scaleX < 0.1 && !firstInit) || (scaleY < 0.1 && !firstInit))) {
                this.centerX = StickersArea.this.lastX;
                this.centerY = StickersArea.this.lastY;
                this.scaleX = StickersArea.this.lastScaleX;
                this.scaleY = StickersArea.this.lastScaleY;
                this.angle = StickersArea.this.lastAngle;
                return false;
            }
            lastX = centerX;
            lastY = centerY;
            lastScaleX = scaleX;
            lastScaleY = scaleY;
            lastAngle = angle;
            this.centerX = centerX;
            this.centerY = centerY;
            this.scaleX = (scaleX > 3.0F) ? 3.0F : scaleX;
            this.scaleY = (scaleY > 3.0F) ? 3.0F : scaleY;
            this.scaleX = (scaleX < 0.1F) ? 0.1F : scaleX;
            this.scaleY = (scaleY < 0.1F) ? 0.1F : scaleY;

            this.angle = angle;
            this.minX = minX;
            this.minY = minY;
            this.maxX = maxX;
            this.maxY = maxY;
            return true;
        }

        /**
         * Returns true iff the touch point lies within this rotated rectangle,
         * with an inclusive boundary, on a non-transparent pixel of the image.
         *
         * @param point      The (x,y) coordinates of the point being tested for containment
         * @param rect       The <strong>unrotated</strong> rectangle coordinates.
         * @param rectAngleD The intended rotation, in degrees, of the rectangle. This
         *                   will be used as the inverse rotation to apply to the point.
         * @return true if the point hits the image
         */
        public boolean pointInRotatedRect(final float[] point, final RectF rect,
                                          final float rectAngleD) {
            // Rotating the point back by the rectangle's angle about its center turns this into an
            // unrotated box test. For a box centered at (200, 200) and rotated 90 degrees, the
            // point (200, 250) maps to (250, 200).
            final Matrix toTest = new Matrix();
            final float[] dst = Arrays.copyOf(point, 2);

            toTest.setRotate(rectAngleD, rect.centerX(), rect.centerY());
            final Matrix invertMatrix = new Matrix();
            if (!toTest.invert(invertMatrix)) {
                return false;
            }

            invertMatrix.mapPoints(dst);
            return inclusiveContains(rect, dst[0], dst[1]);
        }

        /**
         * Edges count as inside. Beyond the box test, the point must also land on a pixel whose
         * alpha is above zero.
         */
        public boolean inclusiveContains(RectF rect, float x, float y) {
            if (x > rect.right)
                return false;
            if (x < rect.left)
                return false;
            if (y > rect.bottom)
                return false;
            if (y < rect.top)
                return false;

            // A sticker cycled to slot 0 ("none") keeps its box but has no bitmap to hit.
            if (b == null)
                return false;
            // The offset into the box is divided by the scale to reach bitmap pixels: box left
            // 100, scaleX 0.5 and x 150 read column 100. The shift by 24 keeps the alpha byte of
            // the ARGB color.
            int colorPixel = b.getPixel((int) ((x - rect.left) / scaleX), (int) ((y - rect.top) / scaleY));
            return ((colorPixel >>> 24) & 0xff) > 0;
        }

        public boolean containsPoint(float x, float y) {
            final float point[] = new float[]{x, y};
            final RectF rect = new RectF(minX, minY, maxX, maxY);
            // The test uses the box from the last accepted setPos, rotated by the angle converted
            // from radians to degrees: 0.197 rad is about 11.3 degrees.
            return pointInRotatedRect(point, rect, (float) ((angle * 180) / Math.PI));
        }

        /**
         * Places the drawable in the box, with edges truncated to ints, and rotates the canvas
         * about the box center by the angle in degrees. save and restore keep that rotation from
         * carrying over to the next sticker.
         */
        public void draw(Canvas canvas) {
            if (drawable != null) {
                canvas.save();
                float cx = (maxX + minX) / 2f;
                float cy = (maxY + minY) / 2f;
                drawable.setBounds((int) minX, (int) minY, (int) maxX, (int) maxY);
                canvas.translate(cx, cy);
                canvas.rotate((angle * 180) / (float) Math.PI);
                canvas.translate(-cx, -cy);
                drawable.draw(canvas);
                canvas.restore();
            } else {
                Log.v("testLog", "drawable null");
            }
        }

        public Drawable getDrawable() {
            return drawable;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public float getCenterX() {
            return centerX;
        }

        public float getCenterY() {
            return centerY;
        }

        public float getScaleX() {
            return scaleX;
        }

        public float getScaleY() {
            return scaleY;
        }

        public float getAngle() {
            return angle;
        }

        public float getMinX() {
            return minX;
        }

        public float getMaxX() {
            return maxX;
        }

        public float getMinY() {
            return minY;
        }

        public float getMaxY() {
            return maxY;
        }
    }
}
