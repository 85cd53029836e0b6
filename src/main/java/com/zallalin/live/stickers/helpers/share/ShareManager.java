// PLACEHOLDER: compile-only, to be replaced by the real class before anything lands.
package com.zallalin.live.stickers.helpers.share;
import android.app.Activity;
import android.graphics.Bitmap;
public class ShareManager {
    public interface IShareTaskStatus { void onShareTaskFinished(boolean isSucess, String action); }
    private static final ShareManager instance = new ShareManager();
    public static ShareManager getInstance() { return instance; }
    public void initShareManager(Activity a, Bitmap b, String link, String message, String title) { }
    public void shareViaSocialNetworks(String packageName) { }
    public void onResume() { }
}
