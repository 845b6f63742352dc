/*
 * Test helpers shared by the screen tests: a polling wait that advances the main looper and real
 * time together, lookup of the next started activity, a two-colour PNG fixture written to the
 * app's images folder, and a reset of static singletons. nextStarted is built on until, turning
 * its timeout error into null. Tests call freshProcess in their setup, before any screen is built,
 * so that state left by one test does not leak into the next.
 */
package com.wellalor.Pereface;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/**
 * Lets real time (timers, background threads) and the main looper's clock run together until
 * something has happened.
 */
public final class Waits {
    /**
     * The condition is checked before any waiting, so an already-true condition returns at once.
     * Each round advances the main looper's clock by 20 ms and also sleeps 20 ms of real time, so
     * looper-posted work and background threads both move forward. For example, a 3000 ms timeout
     * allows about 75 rounds, fewer when the checks themselves take time. A timeout or an
     * interrupt fails the test with an AssertionError.
     */
    public static void until(BooleanSupplier done, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out after " + timeoutMs + " ms");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The next activity the app started, waiting up to timeoutMs for one; null if none. */
    public static Intent nextStarted(long timeoutMs) {
        // A one-element array lets the lambda store the intent it found, because a lambda cannot
        // assign a local variable.
        Intent[] next = new Intent[1];
        try {
            // Robolectric hands out each started intent once, so every successful check also
            // consumes that intent.
            until(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, timeoutMs);
        } catch (AssertionError timedOut) {
            // Running out of time is an expected outcome here and means no activity was started.
            return null;
        }
        return next[0];
    }

    /**
     * Throws if the intent has no explicit component.
     */
    public static String className(Intent intent) {
        return intent.getComponent().getClassName();
    }

    /** A PNG of the given size, left half red and right half blue, in the app's images folder. */
    public static java.io.File image(int width, int height) throws java.io.IOException {
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(width, height, android.graphics.Bitmap.Config.ARGB_8888);
        // The whole bitmap is painted blue first, and then columns 0 to width/2 - 1 are
        // overwritten with red. A 300-pixel-wide image therefore has columns 0 to 149 red and 150
        // to 299 blue.
        bitmap.eraseColor(android.graphics.Color.BLUE);
        for (int x = 0; x < width / 2; x++) for (int y = 0; y < height; y++) bitmap.setPixel(x, y, android.graphics.Color.RED);
        java.io.File dir = new java.io.File(app.util.PathUtils.getImagesDir(RuntimeEnvironment.getApplication()));
        dir.mkdirs();
        // The name depends only on the size, so asking for the same size twice overwrites the same
        // file.
        java.io.File file = new java.io.File(dir, "photo" + width + "x" + height + ".png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * The app's singletons outlive Robolectric's per-test application: drop them, so each test
     * starts as a fresh process would.
     */
    public static void freshProcess() {
        // Pairs of class name and static field; each field is set to null so that the next access
        // has to build a new instance.
        String[][] statics = {
                {"app.util.AppPrefs", "instance"},
                {"app.analytics.firebase.FirebaseTracker", "instance"},
                {"dallatix.talkingpets.my.render.RenderNativeCore", "sInstance"},
                {"com.google.firebase.remoteconfig.FirebaseRemoteConfig", "instance"},
                {"androidx.localbroadcastmanager.content.LocalBroadcastManager", "mInstance"}};
        // A missing class or field fails the test at once rather than leaving stale state behind.
        try {
            for (String[] field : statics) {
                java.lang.reflect.Field f = Class.forName(field[0]).getDeclaredField(field[1]);
                f.setAccessible(true);
                f.set(null, null);
            }
            // Onboarding's page index is static, so it is reset to the first page.
            com.wellalor.Pereface.activities.wrapper.OnboardingActivity.currentPage = 0;
            // FileProvider keeps a static cache of its path config, which would otherwise still
            // point into the previous test's files folder.
            java.lang.reflect.Field paths = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            paths.setAccessible(true);
            ((java.util.Map<?, ?>) paths.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
