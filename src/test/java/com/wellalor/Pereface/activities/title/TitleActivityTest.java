/*
 * Tests the photo-source screen, whose gallery and camera buttons start the system pick and
 * capture intents. Results fed back through Robolectric's receiveResult must lead to
 * ImageCropActivity, with the image URI in input_image_uri. The camera path needs granted
 * permissions and an activity that resolves the capture intent, and it writes to a FileProvider
 * URI in the public Pictures folder. Without the permissions, a denial leads to a dialog that
 * points to the app's settings.
 */
package com.wellalor.Pereface.activities.title;

import static com.wellalor.Pereface.Waits.className;
import static com.wellalor.Pereface.Waits.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;

import com.wellalor.Pereface.R;
import com.wellalor.Pereface.Waits;
import com.wellalor.Pereface.activities.crop.ImageCropActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TitleActivityTest {
    @Before
    public void freshProcess() {
        Waits.freshProcess();
    }

    @Test
    public void aGalleryPickGoesToCropWithTheImage() {
        TitleActivity title = Robolectric.buildActivity(TitleActivity.class).setup().get();
        // Each photo button is a compound view, and the click goes to its inner button1.
        title.findViewById(R.id.choose_photo_button).findViewById(R.id.button1).performClick();
        Intent pick = nextStarted(1000);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());

        Uri picked = Uri.parse("file:///sdcard/Pictures/cat.jpg");
        // A gallery result carries the chosen image as its data URI, which the crop intent
        // forwards as a string.
        shadowOf(title).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        Intent crop = nextStarted(100);
        assertEquals(ImageCropActivity.class.getName(), className(crop));
        assertEquals(picked.toString(), crop.getStringExtra("input_image_uri"));
    }

    @Test
    public void theCameraWritesThroughTheFileProviderAndItsPhotoGoesToCrop() {
        // Grants both permissions up front, so the camera button goes straight to the capture
        // intent instead of asking for permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(new ComponentName("camera", "camera.Capture"));
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        // An implicit startActivity resolves only activities whose filter has CATEGORY_DEFAULT, so
        // without it the fake camera would not count as a capture handler.
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addIntentFilterForActivity(new ComponentName("camera", "camera.Capture"), capture);
        // as on a device, the public Pictures folder lies in external storage
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        TitleActivity title = Robolectric.buildActivity(TitleActivity.class).setup().get();
        title.findViewById(R.id.take_photo_button).findViewById(R.id.button1).performClick();
        Intent photo = nextStarted(1000);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, photo.getAction());
        // The app supplies its own output URI for the camera to write to, under its FileProvider
        // authority.
        Uri output = photo.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.wellalor.Pereface.fileprovider", output.getAuthority());

        // A capture result carries no data, so the crop screen must receive the output URI that
        // the app chose.
        shadowOf(title).receiveResult(photo, Activity.RESULT_OK, null);
        assertEquals(output.toString(), nextStarted(100).getStringExtra("input_image_uri"));

        // a cancelled shot leaves no empty file beside the first one
        title.findViewById(R.id.take_photo_button).findViewById(R.id.button1).performClick();
        shadowOf(title).receiveResult(nextStarted(1000), Activity.RESULT_CANCELED, null);
        assertEquals(1, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).list().length);
    }

    @Test
    public void aDeniedPermissionShowsTheSettingsDialog() {
        TitleActivity title = Robolectric.buildActivity(TitleActivity.class).setup().get();
        title.findViewById(R.id.take_photo_button).findViewById(R.id.button1).performClick();
        // No permissions are granted in this test, so the click leads to a permission request
        // instead of a camera intent.
        Waits.until(() -> shadowOf(title).getLastRequestedPermission() != null, 1000);
        assertEquals(TitleActivity.storagePermissionRequest, shadowOf(title).getLastRequestedPermission().requestCode);
        // Clears the intents started so far, so the next started activity read below is the
        // settings screen.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        // Calls the result callback directly with a denial, as the system would after the user
        // refuses.
        title.onRequestPermissionsResult(TitleActivity.storagePermissionRequest,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(title.getString(R.string.perm_needed_explanation_camera), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent settings = nextStarted(100);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
    }
}
