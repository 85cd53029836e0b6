/*
 * Saves a bitmap to device storage on a background task. It first asks for the write-storage
 * permission when that is not yet granted. Start, finish and failure are reported to a listener,
 * which is the activity itself when it implements ISaveHelperInterface. The activity must pass its
 * onRequestPermissionsResult on to this class, because a granted request resumes the save from
 * there. SingleMediaScanner scans one written file, and AndroidFileIO reads and writes files under
 * a folder named after the app.
 */
package com.zallalin.live.stickers.helpers.save;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zallalin.live.stickers.R;
import com.zallalin.live.stickers.helpers.Constants;
import com.zallalin.live.stickers.helpers.SavePictureHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class SaveHelper {
    /**
     * Callbacks for one save: saveStart comes before the background write, then saveFinish or
     * saveFailed.
     */
    public interface ISaveHelperInterface {
        void saveStart();

        void saveFinish();

        void saveFailed();

    }


    /**
     * Kept between save and the permission result, so saveAs can still write it after the user
     * grants access.
     */
    private Bitmap bmp;
    private Activity mActivity;
    private ISaveHelperInterface mISaveHelperInterface;

    public SaveHelper(Activity activity) {
        this.mActivity = activity;
        // An activity that implements the interface is wired up here; any other listener must be
        // set through setISaveHelperInterface.
        if (activity instanceof ISaveHelperInterface) {
            setISaveHelperInterface((ISaveHelperInterface) activity);
        }
    }

    public void save(Bitmap bmp) {
        this.bmp = bmp;
        // A null bitmap fails at once, without asking for permission.
        if (this.bmp != null) {

            int permissionCheck = ContextCompat.checkSelfPermission(
                    mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // Without the permission the save pauses here and continues only when the activity
            // forwards the result to onRequestPermissionsResult.
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(
                        mActivity,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        Constants.REQUEST_EXTERNAL_STORAGE_CODE
                );
            } else {
                saveAs();
            }

        } else {
            if (mISaveHelperInterface != null) {
                mISaveHelperInterface.saveFailed();
            }
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result array, as Android gives when the request is interrupted, ends here with
        // no listener call.
        if (grantResults.length > 0) {

            // Only the first result is read, which matches the single permission that save
            // requests.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // The request code is checked inside each branch, so results for other requests
                // pass through untouched.
                if (requestCode == Constants.REQUEST_EXTERNAL_STORAGE_CODE)
                    saveAs();
            } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                if (requestCode == Constants.REQUEST_EXTERNAL_STORAGE_CODE) {
                    // The save ends here, so the screen's buttons unlock whatever the dialog's answer.
                    if (mISaveHelperInterface != null) mISaveHelperInterface.saveFailed();
                    // True when the user declined before without choosing not to be asked again,
                    // so a new system prompt can still appear; otherwise only Settings can grant
                    // access.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                        builder.setTitle(mActivity.getString(R.string.permission_denied));
                        builder.setMessage(mActivity.getString(R.string.permission_storage));
                        builder.setPositiveButton(mActivity.getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The new request's answer returns to onRequestPermissionsResult,
                                // so a grant resumes the save with the held bitmap, and the
                                // listener then sees saveFailed followed by saveStart.
                                ActivityCompat.requestPermissions(
                                        mActivity,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        Constants.REQUEST_EXTERNAL_STORAGE_CODE
                                );
                            }
                        });
                        builder.setNegativeButton(mActivity.getString(R.string.no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        builder.show();
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                        builder.setTitle(mActivity.getString(R.string.permission_denied));
                        builder.setMessage(mActivity.getString(R.string.no_storage_permission));
                        builder.setPositiveButton(mActivity.getString(R.string.goToSettings), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // Opens this app's own page in system settings, where the user can
                                // grant storage access by hand.
                                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.setData(Uri.fromParts("package", mActivity.getPackageName(), null));
                                // The outcome arrives in the activity's onActivityResult under the
                                // same request code; nothing in this class resumes the save from
                                // there.
                                mActivity.startActivityForResult(intent, Constants.REQUEST_EXTERNAL_STORAGE_CODE);
                            }
                        });
                        builder.setNegativeButton(mActivity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        builder.show();
                    }
                }
            }
        }

    }

    public void setISaveHelperInterface(ISaveHelperInterface mISaveHelperInterface) {
        this.mISaveHelperInterface = mISaveHelperInterface;
    }

    /**
     * Reached only once the permission is granted, and bmp must already be set by save.
     */
    private void saveAs() {
        new InitTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public class InitTask extends AsyncTask<Void, Void, Boolean> {


        @Override

        protected Boolean doInBackground(Void... params) {

            // The file name is the current time in milliseconds, so saves made at least a
            // millisecond apart get distinct names; the app's display name is passed with it.
            SavePictureHelper.INSTANCE.saveImage(mActivity,String.valueOf(System.currentTimeMillis()),mActivity.getString(R.string.app_name),bmp);

            // The result is always true, so saveFinish follows whenever saveImage returns without
            // throwing.
            return true;
        }

        @Override


        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before the write starts, so the listener can update the UI,
            // for example by locking buttons.
            if (mISaveHelperInterface != null) mISaveHelperInterface.saveStart();
        }

        @Override

        protected void onPostExecute(Boolean b) {

            if (mISaveHelperInterface != null) mISaveHelperInterface.saveFinish();

        }

        @Override
        protected void onCancelled() {

            // Reached only if the task is cancelled; AsyncTask then skips onPostExecute, so
            // saveFinish is not called.
            if (mISaveHelperInterface != null) mISaveHelperInterface.saveFailed();
        }
    }

    /**
     * Connects to the system media scanner, scans one file once connected, and disconnects when
     * that scan completes, so the file appears in media listings.
     */
    public class SingleMediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {

        private MediaScannerConnection mediaScanner;
        private File file;

        SingleMediaScanner(Context context, File file) {
            this.file = file;
            mediaScanner = new MediaScannerConnection(context, this);
            // connect is asynchronous, so the scan has to wait for onMediaScannerConnected.
            mediaScanner.connect();
        }

        @Override
        public void onMediaScannerConnected() {

            // A null MIME type lets the scanner infer the type from the file extension.
            mediaScanner.scanFile(file.getAbsolutePath(), null);
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            // Each instance scans one file and then releases its connection.
            mediaScanner.disconnect();
        }
    }

    public class AndroidFileIO implements FileIO {

        AssetManager assets;
        String externalStoragePath;

        AndroidFileIO(Context context) {
            assets = context.getAssets();
            // The path ends with a separator, so file names are appended directly: for an app
            // labelled Demo, photo.png becomes the storage root, then Demo, then photo.png.
            externalStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + File.separator + getApplicationName(context) + File.separator;
            File f = new File(Environment.getExternalStorageDirectory(), getApplicationName(context));
            if (!f.exists()) {
                // mkdirs also creates any missing parent folders.
                f.mkdirs();
            }
        }

        String getApplicationName(Context context) {
            int stringId = context.getApplicationInfo().labelRes;
            // Reads the label through its string resource id, so the text matches the current
            // locale.
            return context.getString(stringId);
        }

        @Override
        public File returnFile(String fileName) {

            // Only builds the path; no file is created or checked here.
            return new File(externalStoragePath + fileName);
        }

        @Override
        public OutputStream writeFile(String fileName) throws IOException {
            // Creates the file or overwrites it, and the caller owns the returned stream and must
            // close it.
            return new FileOutputStream(externalStoragePath + fileName);
        }
    }

    /**
     * File access by bare file name, relative to a base folder that the implementation chooses.
     */
    public interface FileIO {


        File returnFile(String fileName);

        OutputStream writeFile(String fileName) throws IOException;
    }
}
