/*
 * Drives the crop screen with a generated 300x200 photo whose left half is red and right half
 * blue. The first test rotates the photo, confirms the result, and follows the cropped image
 * through to the feature screen, checking its size and colours. The second makes the images folder
 * unwritable and expects an error dialog and no navigation. Both open the screen through the same
 * helper, which waits until the photo has loaded into the crop view.
 */
package com.wellalor.Pereface.activities.crop;

import static com.wellalor.Pereface.Waits.className;
import static com.wellalor.Pereface.Waits.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;

import app.util.PathUtils;

import com.wellalor.Pereface.R;
import com.wellalor.Pereface.Waits;
import com.wellalor.Pereface.activities.features.FeatureSelectionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ImageCropActivityTest {
    @Before
    public void freshProcess() {
        Waits.freshProcess();
    }

    /**
     * Compares only the red and blue channels, each within 40, which tolerates the small colour
     * shifts that scaling and encoding introduce.
     */
    private static boolean near(int color, int expected) {
        return Math.abs(Color.red(color) - Color.red(expected)) < 40 && Math.abs(Color.blue(color) - Color.blue(expected)) < 40;
    }

    /** The crop screen with a 300x200 photo, once the photo shows. */
    private static ImageCropActivity open() throws Exception {
        Uri source = Uri.fromFile(Waits.image(300, 200));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageCropActivity.class)
                .putExtra("input_image_uri", source.toString());
        ImageCropActivity crop = Robolectric.buildActivity(ImageCropActivity.class, intent).setup().get();
        // The photo loads asynchronously, so the screen counts as ready only once the crop view
        // has a drawable.
        Waits.until(() -> crop.cropImageView.getDrawable() != null, 3000);
        return crop;
    }

    @Test
    public void thePhotoIsRotatedCroppedToItsCentreSquareSavedAndHandedToFeatureSelection() throws Exception {
        ImageCropActivity crop = open();

        crop.findViewById(R.id.rotate_right_button).performClick();
        // Rotating a 300x200 photo a quarter turn swaps its sides, giving a width of 200.
        assertEquals(200, crop.cropImageView.getDrawable().getIntrinsicWidth());
        crop.findViewById(R.id.done_cropping_button).performClick();
        Intent features = nextStarted(3000);
        assertEquals(FeatureSelectionActivity.class.getName(), className(features));
        // The flag tells the feature screen that the image has just been cropped.
        assertTrue(features.getBooleanExtra("from_new_image_crop", false));

        Uri saved = Uri.parse(features.getStringExtra("input_image_uri"));
        // The URI handed on must be the same one the activity recorded for its saved crop.
        assertEquals(crop.croppedImageUri, saved);
        Bitmap jpeg = BitmapFactory.decodeFile(saved.getPath());
        // The saved square's side is the device's maximum crop size, capped at 640.
        int size = Math.min(ImageCropActivity.getMaxCropSize(crop), 640);
        assertEquals(size, jpeg.getWidth());
        assertEquals(size, jpeg.getHeight());
        // After a clockwise turn the red left half is on top. Sampling a tenth of the way down and
        // nine tenths down keeps both points well inside the red and blue halves of the centre
        // square.
        assertTrue(near(jpeg.getPixel(size / 2, size / 10), Color.RED));
        assertTrue(near(jpeg.getPixel(size / 2, size * 9 / 10), Color.BLUE));
    }

    @Test
    public void aFailedSaveShowsTheErrorAndOpensNoFeatureSelection() throws Exception {
        ImageCropActivity crop = open();
        // the images folder is a plain file, so no image can be written into it
        File images = new File(PathUtils.getImagesDir(crop));
        // Moving the real folder aside and creating a plain file at its path makes any write into
        // the folder fail.
        images.renameTo(new File(images.getPath() + ".old"));
        assertTrue(images.createNewFile());

        crop.findViewById(R.id.done_cropping_button).performClick();
        Waits.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 3000);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // A failed save must not start the next screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
