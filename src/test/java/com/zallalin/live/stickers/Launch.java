/*
 * Starts the app's launcher activity the way a launcher would, runs its startup timers on the main
 * looper, and draws the window into a PNG. The activity is found through the package manager
 * instead of by name, so the test follows whichever activity the manifest marks as the launcher
 * entry.
 */
package com.zallalin.live.stickers;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start: does the launcher's part under Robolectric, as the host, and writes what the screen
 * shows to target/screens/main.png. Run with `mvn -B test -Dtest=Launch`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void launch() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        // get(0) takes the first match, and it throws if the package has no launcher entry.
        ResolveInfo launcher = context.getPackageManager().queryIntentActivities(main, 0).get(0);
        Class<? extends Activity> activityClass =
                Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        // The class name is also set on the intent, so the activity receives the launch intent.
        // setup then creates, starts and resumes the activity and makes it visible.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(activityClass,
                main.setClassName(context, launcher.activityInfo.name)).setup();
        // Gives the window focus, as happens once a real launch has shown the activity.
        controller.windowFocusChanged(true);
        // Lets the loading run its course: the timer, the bar filling and the overlay fading.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));

        View screen = controller.get().getWindow().getDecorView();
        // Under NATIVE graphics mode this draw produces real pixels, sized to the decor view's
        // layout.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File out = new File("target/screens/main.png");
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("The screen is in " + out.getAbsolutePath());
    }
}
