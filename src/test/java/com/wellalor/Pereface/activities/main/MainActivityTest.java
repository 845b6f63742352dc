/*
 * Exercises the talking-pet screen against the render core's version string, which reports the
 * current image, mask, filter, effect, head state and frame count as text that the tests poll.
 * open builds the activity and hands its render view a 320x320 fake surface, because nothing draws
 * without one, and keeps the controller so that leave can tear the screen down after each test.
 * VoiceAndShareTest reuses these helpers through an instance of this class.
 */
package com.wellalor.Pereface.activities.main;

import static com.wellalor.Pereface.Waits.className;
import static com.wellalor.Pereface.Waits.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.wellalor.Pereface.R;
import com.wellalor.Pereface.Waits;
import com.wellalor.Pereface.activities.features.FacePoints;
import com.wellalor.Pereface.activities.features.FeatureSelectionActivity;
import com.wellalor.Pereface.activities.premium.MainPremium;
import com.wellalor.Pereface.activities.templates.TemplateRepository;
import com.wellalor.Pereface.activities.templates.TemplateSelectionActivity;
import com.wellalor.Pereface.render.ui.MaskItemView;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSurfaceView;

import app.util.AppPrefs;
import dallatix.talkingpets.my.render.RenderNativeCore;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    ActivityController<MainActivity> controller;

    @Before
    public void freshProcess() {
        Waits.freshProcess();
    }

    @After
    public void leave() {
        if (controller != null) controller.pause().stop().destroy();
    }

    /**
     * A bundled template read from the app's assets. Package-visible and static so that the voice
     * tests can use it too.
     */
    static Intent bundled() {
        return new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("image_uri", "file:///android_asset/assets/images/pet2.png")
                .putExtra("name_template", "pet2.png").putExtra("is_user_template", false);
    }

    /** Opens the screen and gives its render view a surface, as the window does on a device. */
    MainActivity open(Intent intent) {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        MainActivity pet = controller.get();
        // Robolectric does not create a surface, so the fake holder is passed in by hand to the
        // two callbacks a window would normally call.
        SurfaceHolder holder = ((ShadowSurfaceView) shadowOf(pet.renderView)).getFakeSurfaceHolder();
        pet.renderView.surfaceCreated(holder);
        pet.renderView.surfaceChanged(holder, 0, 320, 320);
        return pet;
    }

    static String core(MainActivity pet) {
        // The state string is read from the render core singleton, which freshProcess resets
        // before each test.
        return RenderNativeCore.getInstance(pet).GetCoreVersion();
    }

    static void waitForCore(MainActivity pet, String state) {
        Waits.until(() -> core(pet).contains(state), 10000);
    }

    /**
     * Swipes from (150, 150) by (dx, dy), with a move to the halfway point, at 20 ms steps on the
     * uptime clock.
     */
    private static void swipe(View view, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 150, 150, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 150 + dx / 2, 150 + dy / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 150 + dx, 150 + dy, 0));
    }

    @Test
    public void aBundledTemplateRendersWithMasksFiltersEffectsAndTheHeadSwitch() {
        MainActivity pet = open(bundled());
        // The core loads the image first and then its default mask, so the waits follow that
        // order.
        waitForCore(pet, "image=pet2.png");
        waitForCore(pet, "mask=masks/bear");
        // The placeholder image is hidden once rendering has begun.
        Waits.until(() -> pet.findViewById(R.id.default_image).getVisibility() == View.GONE, 5000);

        ViewGroup masks = pet.findViewById(R.id.masksLayout);
        // The mask strip for this template holds three items.
        assertEquals(3, masks.getChildCount());
        masks.getChildAt(2).performClick();
        // Choosing an item must send that item's mask path to the core.
        waitForCore(pet, "mask=" + ((MaskItemView) masks.getChildAt(2)).getMask().getPath());

        View preview = pet.findViewById(R.id.previewLayout);
        // A horizontal swipe changes the filter and a vertical one changes the effect. Swiping up
        // moves the effect to 1 and swiping down moves it back to 0.
        swipe(preview, -200, 0);
        waitForCore(pet, "filter=1");
        swipe(preview, 0, -200);
        waitForCore(pet, "effect=1");
        swipe(preview, 0, 200);
        waitForCore(pet, "effect=0");

        ((CompoundButton) pet.findViewById(R.id.switch_head)).setChecked(false);
        waitForCore(pet, "head=0");
    }

    @Test
    public void aUserTemplateCanBeEditedOrDeletedFromTheCatalog() throws Exception {
        File photo = Waits.image(200, 200);
        Uri uri = Uri.fromFile(photo);
        TemplateRepository repository = new TemplateRepository(RuntimeEnvironment.getApplication());
        // The template is stored in the repository first, so that delete has a saved entry to
        // remove.
        repository.addUserTemplate(new FacePoints(200, 200, 1f).toJSON(), uri);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("image_uri", uri.toString()).putExtra("is_user_template", true)
                .putExtra("features_json", new FacePoints(200, 200, 1f).toJSON().toString());
        MainActivity pet = open(intent);
        // The nine points of the default FacePoints are expected in the core's description of a
        // user image.
        waitForCore(pet, "image=user(9 points)");

        pet.findViewById(R.id.features_button).performClick();
        Intent edit = nextStarted(100);
        assertEquals(FeatureSelectionActivity.class.getName(), className(edit));
        // Editing hands the template's current points to the feature screen as JSON.
        assertTrue(edit.getStringExtra("features_json").contains("chinPoint"));
        // Opening the editor finishes this screen.
        assertTrue(pet.isFinishing());

        pet.findViewById(R.id.delete_button).performClick();
        assertEquals(TemplateSelectionActivity.class.getName(), className(nextStarted(100)));
        // Five templates are expected to remain in the catalog after the user template is deleted.
        assertEquals(5, repository.loadTemplates().size());
    }

    @Test
    public void everyThirdArrivalFromTheCatalogShowsThePaywallToUnsubscribedUsers() {
        Intent fromCatalog = bundled().putExtra("from_activity", "TemplateSelection");
        // Each arrival builds and fully destroys its own screen, so the counter lives outside any
        // single activity instance.
        Robolectric.buildActivity(MainActivity.class, fromCatalog).setup().pause().stop().destroy();
        // Arrival 1 shows the paywall, arrivals 2 and 3 do not, and arrival 4 would show it again
        // but is made by a subscriber.
        assertEquals(MainPremium.class.getName(), className(nextStarted(100)));
        for (int arrival = 0; arrival < 2; arrival++) {
            Robolectric.buildActivity(MainActivity.class, fromCatalog).setup().pause().stop().destroy();
            assertNull(nextStarted(100));
        }
        AppPrefs.getInstance(RuntimeEnvironment.getApplication()).setSubscribed(true);
        Robolectric.buildActivity(MainActivity.class, fromCatalog).setup().pause().stop().destroy();
        assertNull(nextStarted(100));
    }
}
