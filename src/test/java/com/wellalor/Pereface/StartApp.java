/*
 * Launches the app as the system would and walks through its startup screens, printing each
 * activity's name with the elapsed seconds and saving a PNG of its window under target/screens.
 * The loop takes the launcher intent, builds that activity, waits up to five seconds for it to
 * start another, captures the screen, and repeats until nothing more is started.
 */
package com.wellalor.Pereface;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app the way Android does (README: mvn -B test -Dtest=StartApp): the Application
 * from the manifest, the MAIN/LAUNCHER activity, then each activity the current one starts, printing
 * each name and saving a screenshot under target/screens, until a screen waits for the user.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application " + app.getClass().getName());
        // Null when the manifest has no launcher activity, in which case the loop never runs and
        // only the closing line is printed.
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        File screens = new File("target/screens");
        screens.mkdirs();
        long started = System.currentTimeMillis();
        for (int step = 1; next != null; step++) {
            // The started intent's component names the class, so the walk follows whatever each
            // screen actually starts, not a fixed list.
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, next).setup().get();
            System.out.printf("%d. %s at %.1f s%n", step, type.getSimpleName(), (System.currentTimeMillis() - started) / 1000.0);
            // Waiting before the capture also gives the current screen up to five seconds of
            // looper time and real time to finish loading what it draws.
            next = Waits.nextStarted(5000);
            View root = activity.getWindow().getDecorView();
            Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(screen));
            // The step number leads each file name, so the screenshots sort in the order the
            // screens appeared, for example 1-..., 2-....
            try (FileOutputStream out = new FileOutputStream(new File(screens, step + "-" + type.getSimpleName() + ".png"))) {
                screen.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        System.out.println("waiting for the user");
    }
}
