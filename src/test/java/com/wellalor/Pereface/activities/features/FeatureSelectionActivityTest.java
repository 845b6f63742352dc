/*
 * Tests the feature-adjustment screen on a generated 300x300 photo. Pressing done before any point
 * has moved must show an error and start nothing. After a drag, done must save the moved points to
 * templates.json, scaled back to photo pixels, and open the pet screen with the points as JSON. A
 * user who has already made a custom template and has no subscription is sent to the paywall
 * instead, and nothing is saved.
 */
package com.wellalor.Pereface.activities.features;

import static com.wellalor.Pereface.Waits.className;
import static com.wellalor.Pereface.Waits.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;

import com.wellalor.Pereface.R;
import com.wellalor.Pereface.Waits;
import com.wellalor.Pereface.activities.crop.ImageCropActivity;
import com.wellalor.Pereface.activities.main.MainActivity;
import com.wellalor.Pereface.activities.premium.MainPremium;
import com.wellalor.Pereface.activities.templates.TemplateRepository;

import java.io.File;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import app.util.AppPrefs;
import app.util.PathUtils;

@RunWith(RobolectricTestRunner.class)
public class FeatureSelectionActivityTest {
    private File photo;

    @Before
    public void freshProcess() throws Exception {
        Waits.freshProcess();
        // A new photo is written after the reset, because each test builds its screen from this
        // file.
        photo = Waits.image(300, 300);
    }

    private FeatureSelectionActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeatureSelectionActivity.class)
                .putExtra("from_new_image_crop", true).putExtra("input_image_uri", Uri.fromFile(photo).toString());
        FeatureSelectionActivity screen = Robolectric.buildActivity(FeatureSelectionActivity.class, intent).setup().get();
        // The landmarks start in another scale, so the screen counts as ready once their width
        // matches the crop size.
        int size = ImageCropActivity.getMaxCropSize(screen);
        Waits.until(() -> screen.featureSelectionView.landmarks.width == size, 10000);
        return screen;
    }

    /**
     * A down, move and up sequence at 0, 10 and 20 ms drags the point under the finger to (x, y).
     */
    private static void drag(FeatureSelectionView view, FloatPoint from, float x, float y) {
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from.x, from.y, 0));
        view.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x, y, 0));
        view.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void doneAsksForAMoveThenSavesTheMovedPointsAndOpensTheTalkingPet() throws Exception {
        FeatureSelectionActivity screen = open();
        // The screen is expected to keep a single-channel copy of the photo.
        assertEquals(1, screen.inputMat.channels());
        FeatureSelectionView view = screen.featureSelectionView;
        FloatPoint eye = view.landmarks.leftEyePoint;
        float x = eye.x + 12, y = eye.y + 8;

        screen.findViewById(R.id.done_adjusting_button).performClick();
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(error.isShowing());
        // The short 100 ms wait only confirms that nothing was started after the error.
        assertNull(nextStarted(100));
        error.dismiss();

        drag(view, eye, x, y);
        // The half-pixel tolerance allows for float handling inside the view.
        assertEquals(x, view.landmarks.leftEyePoint.x, 0.5);
        screen.findViewById(R.id.done_adjusting_button).performClick();
        Intent pet = nextStarted(100);
        assertEquals(MainActivity.class.getName(), className(pet));
        assertTrue(pet.getStringExtra("features_json").contains("leftEyePoint"));

        File templates = new File(PathUtils.getImagesDir(screen), "templates.json");
        FacePoints saved = new FacePoints(300, 300, 1f, new JSONArray(TemplateRepository.readFile(templates)).getJSONObject(0));
        // Points are saved in photo pixels, so the dragged x in view coordinates is scaled by 300
        // over the view's width. For example, x = 312 on a 640-wide view gives about 146.
        assertEquals(x * 300 / view.landmarks.width, saved.leftEyePoint.x, 1);
        // After the first save, later custom templates are no longer treated as the free first
        // one.
        assertFalse(AppPrefs.getInstance(screen).isFirstCustomTemplate());
    }

    @Test
    public void aSecondCustomTemplateOfAnUnsubscribedUserGoesToThePaywall() {
        // Marks the free first custom template as already used, for a user with no subscription.
        AppPrefs.getInstance(RuntimeEnvironment.getApplication()).setFirstCustomTemplate(false);
        FeatureSelectionActivity screen = open();
        // A drag is needed, since an unmoved set of points is rejected before the paywall check.
        drag(screen.featureSelectionView, screen.featureSelectionView.landmarks.centreMouthPoint, 120, 200);
        screen.findViewById(R.id.done_adjusting_button).performClick();
        Intent paywall = nextStarted(100);
        assertEquals(MainPremium.class.getName(), className(paywall));
        assertEquals("features", paywall.getStringExtra("FROM"));
        // Going to the paywall happens before anything is written, so no template file exists.
        assertFalse(new File(PathUtils.getImagesDir(screen), "templates.json").exists());
    }
}
