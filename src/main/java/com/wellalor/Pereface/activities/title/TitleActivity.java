/*
 * Title screen that lets the user take a photo or pick one from the gallery, then opens the crop
 * screen with it. A button click hides the logo and buttons with a transition and, 250 ms later,
 * runs openCamera or openGallery through small runnables. openCamera asks for storage and then
 * camera permission one at a time, re-entering itself from the permission callback, before it
 * creates a temp file and launches the capture intent. onActivityResult sends request code 1
 * (camera) and 2 (gallery) on to the crop screen, and onResume or a delayed runnable shows the
 * hidden views again.
 */
package com.wellalor.Pereface.activities.title;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.transition.Explode;
import android.transition.TransitionManager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.wellalor.Pereface.R;
import com.wellalor.Pereface.activities.crop.ImageCropActivity;
import com.wellalor.Pereface.activities.shared.DialogHelper;
import com.wellalor.Pereface.activities.ui.TextAndImageButton;
import com.wellalor.Pereface.activities.ui.TextBounds;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import app.constants.AppConstants;
import app.analytics.firebase.FirebaseTracker;
import app.util.AppPrefs;

public class TitleActivity extends AppCompatActivity {

    /**
     * onRequestPermissionsResult matches this by the literal 199, so the field and that case must
     * change together.
     */
    public static int storagePermissionRequest = 199;
    /**
     * onRequestPermissionsResult matches this by the literal 99, so the field and that case must
     * change together.
     */
    public static int cameraPermissionRequest = 99;

    /**
     * Set in onCreate; openGallery and openCamera log through it, so they cannot run before
     * onCreate.
     */
    public FirebaseAnalytics analytics;

    public ImageView logoImageView;
    public TextAndImageButton takePhotoButton;
    public TextAndImageButton choosePhotoButton;

    private ViewGroup container;
    /**
     * Content URI the camera app writes to; kept across recreation under the saved-state key
     * "photoUri" and handed to the crop screen.
     */
    private Uri photoUri;
    /**
     * The file behind photoUri; it is not saved with the instance state, so after recreation it is
     * null and the scan and delete steps are skipped.
     */
    private File photoFile;
    /**
     * Set by hideViewsAndRun and never cleared in this class; onResume shows the views again
     * whenever it is true.
     */
    private boolean viewsHidden = false;

    /**
     * One Bundle is reused for every logEvent call here, so each use clears it first to drop keys
     * from the previous event.
     */
    Bundle analyticsParams = new Bundle();

    /**
     * The URI travels as a string extra under "input_image_uri"; zero animations make the crop
     * screen appear without the default switch animation.
     */
    private void openImageCrop(Uri imageUri) {
        Intent intent = new Intent(this, ImageCropActivity.class);
        intent.putExtra("input_image_uri", imageUri.toString());
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    static void hideViewsAndRun(TitleActivity activity, Runnable onEndTransition) {
        // Explode animates the visibility changes below only on API 21 and up; older devices just
        // hide the views at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            TransitionManager.beginDelayedTransition(activity.container, new Explode());
        }
        // INVISIBLE rather than GONE keeps the views' layout space, so nothing around them moves.
        activity.logoImageView.setVisibility(View.INVISIBLE);
        activity.takePhotoButton.setVisibility(View.INVISIBLE);
        activity.choosePhotoButton.setVisibility(View.INVISIBLE);
        // The runnable starts 250 ms later, after the hide transition has had time to play; the
        // Handler binds to the calling thread's looper, which is the main thread for click
        // callbacks.
        new Handler().postDelayed(onEndTransition, 250);
        activity.viewsHidden = true;
    }

    /**
     * Measures each button's text at 30 dp, scales that size so the text's ink bounds fit its view
     * with margin, and applies the smallest result to both buttons so they match. It needs a
     * finished layout, since the text view sizes are 0 before one.
     */
    static void fitButtonTexts(TitleActivity activity) {
        TextAndImageButton[] buttons = {activity.takePhotoButton, activity.choosePhotoButton};
        float nominalSize = 30;
        float fittedSize = Float.MAX_VALUE;
        for (TextAndImageButton button : buttons) {
            button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, nominalSize);
            TextBounds bounds = button.measureText();
            // 1.4 factor to add margin
            float widthScale = button.getTextWidth() / (1.4f * bounds.getWidth());
            float heightScale = button.getTextHeight() / (1.4f * bounds.getHeight());
            // Example: a 300 by 100 px text view with 250 by 40 px bounds gives 300/350 ≈ 0.857
            // and 100/56 ≈ 1.79, so that button wants 30 × 0.857 ≈ 25.7 dp. Text bounds grow in
            // step with text size, so one ratio gives the fitted size.
            float scale = Math.min(widthScale, heightScale);
            float newSize = nominalSize * scale;
            fittedSize = Math.min(newSize, fittedSize);
        }
        for (TextAndImageButton button : buttons) {
            button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fittedSize);
        }
    }

    private void restoreViewsDelayed() {
        // Used on camera error paths where no other activity starts, so onResume does not run to
        // show the views again.
        new Handler().postDelayed(new ShowViewsRunnable(this), 600);
    }

    /**
     * Logs the click, then asks any app that handles ACTION_GET_CONTENT for an image; the result
     * comes back to onActivityResult with request code 2.
     */
    public void openGallery(TitleActivity activity) {

        analyticsParams.clear();
        analyticsParams.putString("item_name", "FromGallery");
        analytics.logEvent(AppConstants.newPhotoClickEvent, analyticsParams);

        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        activity.startActivityForResult(intent, 2);
    }

    /**
     * Re-entered from onRequestPermissionsResult after each grant, so a first use can pass through
     * here three times (storage request, camera request, capture), and every pass logs the click
     * event again.
     */
    public void openCamera() {

        analyticsParams.clear();
        analyticsParams.putString("item_name", "FromCamera");
        analytics.logEvent(AppConstants.newPhotoClickEvent, analyticsParams);

        // Storage is checked before camera, and each call asks for at most one permission before
        // it returns.
        int permission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    storagePermissionRequest);
            return;
        }
        permission = checkSelfPermission(Manifest.permission.CAMERA);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA},
                    cameraPermissionRequest);
            return;
        }

        Intent startCustomCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // resolveActivity returns null when no installed app handles image capture; a dialog is
        // shown instead and the views come back after a delay.
        if (startCustomCameraIntent.resolveActivity(getPackageManager()) == null) {
            DialogHelper.showCameraUnavailableDialog(R.string.error_title_camera_unavailable, R.string.error_message_camera_unavailable, this, false);
            restoreViewsDelayed();
            return;
        }

        try {
            // The prefix is JPEG_ plus local time to the second in the pattern yyyyMMdd_HHmmss,
            // and createTempFile adds random digits and .jpg, so two shots in the same second
            // still get separate files.
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            String imageFileName = "JPEG_" + timeStamp + "_";
            File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            // The mkdirs result is ignored; if the folder is missing, createTempFile throws
            // IOException and the catch below handles it.
            storageDir.mkdirs();
            photoFile = File.createTempFile(imageFileName, ".jpg", storageDir);
            // The authority is the package name plus ".fileprovider" and has to match a
            // FileProvider declared with that authority, or getUriForFile throws
            // IllegalArgumentException.
            photoUri = FileProvider.getUriForFile(this.getApplicationContext(), this.getApplicationContext().getPackageName() + ".fileprovider", photoFile);
            // EXTRA_OUTPUT makes the camera app save the full image to photoUri, and the grant
            // flags let that app write to and read the content URI.
            startCustomCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            startCustomCameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startCustomCameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivityForResult(startCustomCameraIntent, 1);
        } catch (IOException e) {
            // The IOException comes from creating the temp file; the user sees an error dialog and
            // the views come back.
            e.printStackTrace();
            DialogHelper.showSimpleDialog(getString(R.string.error_title_camera_unavailable),
                    getString(R.string.error_message_camera_failed), this, false);
            restoreViewsDelayed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the camera, 2 the gallery; a cancelled or failed camera result deletes
        // the empty file made for the photo, and the views return in onResume.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            if (photoFile != null) {
                // The media scan broadcast registers the new photo so gallery apps can list it.
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(Uri.fromFile(photoFile));
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                sendBroadcast(intent);
            }
            FirebaseTracker.getInstance(this).logEventWithParam(AppConstants.catalogAddPhotoEvent, "photo_type", "make_photo");
            // After recreation photoUri comes from saved state, which is the only way it survives
            // the camera app being open.
            openImageCrop(photoUri);
        } else if (requestCode == 2 && resultCode == RESULT_OK && data != null && data.getData() != null) {
            FirebaseTracker.getInstance(this).logEventWithParam(AppConstants.catalogAddPhotoEvent, "photo_type", "gallery");
            openImageCrop(data.getData());
        } else if (requestCode == 1 && photoFile != null) {
            photoFile.delete();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_title);

        analytics = FirebaseAnalytics.getInstance(this);
        analyticsParams.clear();
        analyticsParams.putString("item_name", "TitleActivity");
        analytics.logEvent(AppConstants.startScreen, analyticsParams);

        // Logs the first-title-screen event when the app's first open was less than 10 minutes
        // (600 000 ms) ago; abs treats a stored time in the future the same way, so 5 minutes on
        // either side qualifies.
        if (Math.abs(System.currentTimeMillis() - AppPrefs.getInstance(this).getTimeFirstOpen()) < 10 * 60 * 1000) {
            analytics.logEvent(AppConstants.firstTitleScreen, new Bundle());
        }

        container = findViewById(R.id.container);
        logoImageView = findViewById(R.id.logo_image_view);
        takePhotoButton = findViewById(R.id.take_photo_button);
        choosePhotoButton = findViewById(R.id.choose_photo_button);
        // Weights of 3 and 1.5 give the image twice the text's share of the button's leftover
        // space.
        takePhotoButton.setWeights(3f, 1.5f);
        choosePhotoButton.setWeights(3f, 1.5f);

        ViewTreeObserver viewTreeObserver = takePhotoButton.getViewTreeObserver();
        // Registered before the first layout pass, so the listener fits both button texts once
        // their sizes are known.
        viewTreeObserver.addOnGlobalLayoutListener(new ButtonsLayoutListener(this));

        takePhotoButton.setOnClickListener(new CameraClickListener(this));
        choosePhotoButton.setOnClickListener(new GalleryClickListener(this));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result array, as when the request is interrupted, counts as denied.
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        // 99 and 199 are the camera and storage request codes; granting either re-enters
        // openCamera, which checks the next permission or goes on to capture.
        switch (requestCode) {
            case 99:
                if (granted) {
                    openCamera();
                } else {
                    DialogHelper.showPermissionDialog(R.string.perm_needed_explanation_camera, this);
                }
                return;
            case 199:
                if (granted) {
                    openCamera();
                } else {
                    DialogHelper.showPermissionDialog(R.string.perm_needed_explanation_camera, this);
                }
                return;
            default:
                // do nothing
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The key is present only when onSaveInstanceState had a non-null photoUri to store.
        if (savedInstanceState.containsKey("photoUri")) {
            photoUri = savedInstanceState.getParcelable("photoUri");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Brings back views hidden before leaving for the camera, the gallery or the crop screen.
        if (viewsHidden) {
            logoImageView.setVisibility(View.VISIBLE);
            takePhotoButton.setVisibility(View.VISIBLE);
            choosePhotoButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the camera target across rotation or process death so onActivityResult can still
        // open the crop screen with it.
        if (photoUri != null) {
            outState.putParcelable("photoUri", photoUri);
        }
    }
}
