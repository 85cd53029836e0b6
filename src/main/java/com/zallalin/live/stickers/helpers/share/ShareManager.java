/*
 * Shares one picture through a single shared instance. initShareManager must run first: it stores
 * the activity, bitmap and texts, and takes the activity as listener when it implements
 * IShareTaskStatus. shareViaSocialNetworks writes the bitmap to cache/images/share.jpg and sends
 * it as a FileProvider URI in an ACTION_SEND intent, either to the named package or through the
 * chooser. A failed start reports false at once. A started share is remembered, and the host's
 * onResume reports it once as true.
 */
package com.zallalin.live.stickers.helpers.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Shares a picture with a message and a link to one app, or through the system chooser when that
 * app is not installed.
 */
public class ShareManager {

    public interface IShareTaskStatus {
        void onShareTaskFinished(boolean isSucess, String action);
    }

    private static ShareManager instance;
    private Activity activity;
    private Bitmap bitmap;
    private String link, message, title;
    private IShareTaskStatus listener;
    /**
     * The package of the share that was started; reported once when the screen resumes.
     */
    private String startedShare;

    public static ShareManager getInstance() {
        if (instance == null)
            instance = new ShareManager();
        return instance;
    }

    private ShareManager() {
    }

    public void initShareManager(Activity activity, Bitmap bitmap, String link, String message, String title) {
        this.activity = activity;
        this.bitmap = bitmap;
        this.link = link;
        this.message = message;
        this.title = title;
        // Each init replaces the listener, so an activity that does not implement the interface
        // gets no reports.
        listener = activity instanceof IShareTaskStatus ? (IShareTaskStatus) activity : null;
    }

    public void shareViaSocialNetworks(String packageName) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/jpeg");
        intent.putExtra(Intent.EXTRA_TEXT, message + "\n" + link);
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        // Lets the receiving app read the content URI without storage permission of its own.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            // The cache's images/ folder is the one the manifest's FileProvider serves.
            File folder = new File(activity.getCacheDir(), "images");
            folder.mkdirs();
            // Every share reuses this one file name, so each share overwrites the last picture.
            File file = new File(folder, "share.jpg");
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            }
            intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file));
            if (isInstalled(packageName)) {
                intent.setPackage(packageName);
                activity.startActivity(intent);
            } else {
                activity.startActivity(Intent.createChooser(intent, title));
            }
            // Set only after startActivity returned, so a start that throws never leads to a later
            // success report.
            startedShare = packageName;
        } catch (IOException | ActivityNotFoundException e) {
            if (listener != null) listener.onShareTaskFinished(false, packageName);
        }
    }

    private boolean isInstalled(String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed.
            activity.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void onResume() {
        if (startedShare != null) {
            String action = startedShare;
            // Cleared before the listener runs, so one started share is reported at most once.
            // Here true means only that the share screen was opened and the user came back, not
            // that anything was posted.
            startedShare = null;
            if (listener != null) listener.onShareTaskFinished(true, action);
        }
    }
}
