// Stand-in for the gallery picker library (me.gallery): only the members the app calls. The grid's
// adapter: a square cell per photo, its thumbnail decoded small off the main thread.
package me.gallery.adapter;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.InputStream;
import java.util.ArrayList;

import me.gallery.model.Photo;

public class ThumbPhotoAdapter extends BaseAdapter {

    private static final int THUMB_SIZE = 256;

    public interface IItemsListener {
        void itemSingleClicked(Object item);

        void itemClick(Object item);

        void itemNumOverflow(Object item);

        void itemSelected(Object item);

        void itemDeselected(Object item);

        void itemMaxReached(Object item);

        void allSelected();

        void allSelectedFromResources();

        void allSelectedFromGallery();

        void dataReady();
    }

    private final Context context;
    private final ArrayList<Photo> photos;
    private final Handler main = new Handler(Looper.getMainLooper());

    public ThumbPhotoAdapter(Context context, ArrayList<Photo> photos) {
        this.context = context;
        this.photos = photos;
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public Object getItem(int position) {
        return photos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return photos.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ImageView view = convertView != null ? (ImageView) convertView : new ImageView(context);
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ((GridView) parent).getColumnWidth()));
        final Photo photo = photos.get(position);
        view.setTag(photo);
        view.setImageBitmap(null);
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            final Bitmap thumb = decodeThumb(photo);
            // A recycled cell may show another photo by now.
            main.post(() -> {
                if (view.getTag() == photo)
                    view.setImageBitmap(thumb);
            });
        });
        return view;
    }

    private Bitmap decodeThumb(Photo photo) {
        Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo.getId());
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(uri, options);
        options.inSampleSize = Math.max(1, Math.min(options.outWidth, options.outHeight) / THUMB_SIZE);
        options.inJustDecodeBounds = false;
        return decode(uri, options);
    }

    private Bitmap decode(Uri uri, BitmapFactory.Options options) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (Exception e) {
            return null;
        }
    }
}
