// Stand-in for the gallery picker library (me.gallery): only the members the app calls. It lists
// the media store's images, newest first, in a grid of thumbnails and hands a tapped photo to the
// hosting activity.
package me.gallery.views;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.ArrayList;

import me.gallery.PickConfig;
import me.gallery.adapter.ThumbPhotoAdapter;
import me.gallery.model.NativeSettings;
import me.gallery.model.Photo;

public class CustomPickPhotoView extends FrameLayout {

    public enum TYPE {GALLERY_WITH_IMAGES}

    public interface IProgressSetter {
        void startProgressBar();

        void stopProgressBar();
    }

    private final GridView grid;
    private IProgressSetter progressSetter;
    private AsyncTask<Void, Void, ArrayList<Photo>> loading;
    private ArrayList<UnifiedNativeAd> nativeAds;
    private NativeSettings nativeSettings;

    public CustomPickPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        grid = new GridView(context);
        addView(grid);
    }

    public void setProgressSetter(IProgressSetter progressSetter) {
        this.progressSetter = progressSetter;
    }

    /**
     * Loads the media store's images into a grid of the given column count. The listener is the
     * hosting activity when it implements ThumbPhotoAdapter.IItemsListener.
     */
    public void setup(TYPE type, ArrayList<Photo> selected, int spacing, int columns, final int pickMode,
                      int maxPicks, boolean showNativeAds, int selectedColor, int selectedIcon,
                      int firstAdPosition, int adInterval, int adRows) {
        final ThumbPhotoAdapter.IItemsListener listener = getContext() instanceof ThumbPhotoAdapter.IItemsListener
                ? (ThumbPhotoAdapter.IItemsListener) getContext() : null;
        grid.setNumColumns(columns);
        grid.setOnItemClickListener((parent, view, position, id) -> {
            if (pickMode == PickConfig.MODE_SINGLE_PICK && listener != null)
                listener.itemSingleClicked(parent.getItemAtPosition(position));
        });
        loading = new AsyncTask<Void, Void, ArrayList<Photo>>() {
            @Override
            protected void onPreExecute() {
                progressSetter.startProgressBar();
            }

            @Override
            protected ArrayList<Photo> doInBackground(Void... params) {
                ArrayList<Photo> photos = new ArrayList<>();
                // The query is null when there is no media store.
                try (Cursor cursor = getContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Images.Media._ID}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
                    while (cursor != null && !isCancelled() && cursor.moveToNext())
                        photos.add(new Photo(cursor.getLong(0)));
                }
                return photos;
            }

            @Override
            protected void onPostExecute(ArrayList<Photo> photos) {
                grid.setAdapter(new ThumbPhotoAdapter(getContext(), photos));
                progressSetter.stopProgressBar();
                if (listener != null)
                    listener.dataReady();
            }
        }.execute();
    }

    public void refreshNativeAds(ArrayList<UnifiedNativeAd> nativeAds) {
        this.nativeAds = nativeAds;
    }

    public void setNativeSettings(NativeSettings nativeSettings) {
        this.nativeSettings = nativeSettings;
    }

    public void stop() {
        loading.cancel(true);
    }
}
