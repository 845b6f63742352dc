/*
 * Shows an input image in a square cropper, lets the user rotate it, and saves the crop as a JPEG
 * in the template storage directory. onCreate reads the "input_image_uri" extra and wires the
 * button listeners. The done listener calls saveCroppedImage, which starts an asynchronous save
 * and stores the target Uri in croppedImageUri. The cropper then calls onCropImageComplete, which
 * on success opens FeatureSelectionActivity with that Uri. openFeatureSelection reads
 * croppedImageUri, so the field must be set before the save completes. onStop finishes the
 * activity, so the screen never survives being hidden.
 */
package com.wellalor.Pereface.activities.crop;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.transition.Fade;
import android.util.Pair;
import android.view.Display;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.wellalor.Pereface.R;
import com.wellalor.Pereface.activities.features.FeatureSelectionActivity;
import com.wellalor.Pereface.activities.shared.BuildFlags;
import com.wellalor.Pereface.activities.shared.DialogHelper;
import com.wellalor.Pereface.activities.templates.TemplateRepository;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.theartofdev.edmodo.cropper.CropImageView;

import app.constants.AppConstants;
import app.util.AppPrefs;

import java.io.File;

public class ImageCropActivity extends AppCompatActivity
        implements CropImageView.OnCropImageCompleteListener {

    static {
        System.currentTimeMillis();
    }

    public CropImageView cropImageView;

    // Uri of the saved cropped image
    public Uri croppedImageUri;

    private ViewGroup container;
    private ImageView croppedImageView;
    /**
     * Static, so it is shared by all instances: the size comes from the display the first caller
     * sees and is never recomputed, for example after a rotation.
     */
    private static Integer cachedMaxCropSize = null;

    public FirebaseAnalytics firebaseAnalytics;


    /**
     * Derives the square crop size from the screen width and rounds it down to an even number.
     * Example: on 1080x1920, the ratio of 0.5625 is not above 0.6, so the factor stays at the
     * float 0.9 (0.8999999762). 0.8999999762 × 1080 gives 971.99997, which truncates to 971 and is
     * then made even as 970.
     */
    public static int getMaxCropSize(Context context) {
        // Computed once from the screen size and cached; always rounded down to an even number
        if (cachedMaxCropSize == null) {
            Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);

            double sizeFactor = 0.9f;

            // Wider screens get a smaller share of the width
            double ratio = (double) size.x / (double) size.y;
            // Above this ratio, factor × width equals 0.54 × height. For example, 1080x1620 has a
            // ratio of 0.667, which gives 874.8 and truncates to 874.
            if (ratio > 0.6f) {
                sizeFactor = 0.54f / ratio;
            }

            int maxSize = (int) (sizeFactor * (double) size.x);

            cachedMaxCropSize = maxSize % 2 == 1 ? maxSize - 1 : maxSize;
        }

        return cachedMaxCropSize;
    }

    /**
     * Returns the width of the image file the uri points to.
     */
    public static int getImageWidth(Uri uri) {
        String uriPath = uri.getPath();

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(uriPath, options);

        return new Pair<>(options.outWidth, options.outHeight).first;
    }


    /**
     * Save the image from the crop image view to disk
     *
     * @return The Uri of the saved image, or null if there was an error.
     */
    public Uri saveCroppedImage() {
        try {
            // The name comes from the current time in milliseconds, so two saves in the same
            // millisecond would target the same file.
            String uniqueFilename = Long.toString(System.currentTimeMillis()) + ".jpg";


            int maxCropSize = getMaxCropSize(getApplicationContext());

            // Caps the output side at 640, so with the 970 from the example above the crop is
            // saved at 640x640. RESIZE_EXACT scales it to exactly that square, which matches the
            // fixed 1:1 crop ratio.
            int sanitizedMaxSize = Math.min(maxCropSize, 640);

            TemplateRepository templateRepository = new TemplateRepository(this);

            File imageFile = new File(templateRepository.getStorageDir(), uniqueFilename);

            Uri uri = Uri.fromFile(imageFile);

            // Starts the save in the background and returns at once. The file exists only after
            // onCropImageComplete reports success, and the catch below covers only failures that
            // happen while starting the save.
            this.cropImageView.saveCroppedImageAsync(
                    uri,
                    Bitmap.CompressFormat.JPEG,
                    100,
                    sanitizedMaxSize,
                    sanitizedMaxSize,
                    CropImageView.RequestSizeOptions.RESIZE_EXACT
            );

            return uri;
        } catch (Exception exception) {
            DialogHelper.showSimpleDialog("Couldn't save image",
                    "The cropped image could not be saved: " + exception.getMessage(),
                    this,
                    true);
        }
        return null;
    }

    Bundle eventParams = new Bundle();

    /**
     * Passes the cropped Uri as "input_image_uri" and sets "from_new_image_crop", and
     * FeatureSelectionActivity reads both. The shared element name "shared_pet_image" must match
     * the transition name of that activity's placeholder image.
     */
    public void openFeatureSelection() {
        Intent intent = new Intent(ImageCropActivity.this, FeatureSelectionActivity.class);
        intent.putExtra("from_new_image_crop", true);
        intent.putExtra("input_image_uri", croppedImageUri.toString());

        final float density = getResources().getDisplayMetrics().density;

        int pxWidth = ImageCropActivity.getImageWidth(croppedImageUri);

        Bundle options = new Bundle();
        if (BuildFlags.isLollipopOrLater) {
            ActivityOptions activityOptions = ActivityOptions.makeSceneTransitionAnimation(
                    this, croppedImageView, "shared_pet_image");
            options = activityOptions.toBundle();
        }

        // If the transition options are rejected with IllegalArgumentException, the activity is
        // started again without them, and this activity is then finished either way.
        try {
            startActivity(intent, options);
        } catch (IllegalArgumentException exception) {
            this.startActivity(intent);
        }

        this.finish();
    }


    /**
     * Runs when the asynchronous save completes. A failed save shows the same dialog as a failed
     * start of the save, and feature selection does not open.
     */
    @Override
    public void onCropImageComplete(CropImageView view,
                                    final CropImageView.CropResult result) {
        if (!result.isSuccessful()) {
            DialogHelper.showSimpleDialog("Couldn't save image",
                    "The cropped image could not be saved: " + result.getError().getMessage(),
                    this,
                    true);
            return;
        }
        this.openFeatureSelection();
    }


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestFeature must come before setContentView, otherwise Android throws.
        getWindow().requestFeature(Window.FEATURE_ACTIVITY_TRANSITIONS);

        setContentView(R.layout.activity_image_crop);

        //start firebase analytics
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);

        //set params
        eventParams.clear();
        eventParams.putString(FirebaseAnalytics.Param.ITEM_NAME, "ImageCropActivity");

        //log event
        firebaseAnalytics.logEvent(AppConstants.startScreen, eventParams);

        long timeFirstOpen = AppPrefs.getInstance(this).getTimeFirstOpen();
        // Math.abs means that a first-open time up to ten minutes ahead of the clock also counts.
        if (Math.abs(System.currentTimeMillis() - timeFirstOpen) < 10 * 60 * 1000) {
            // only sent within ten minutes of the first launch
            Bundle emptyParams = new Bundle();
            firebaseAnalytics.logEvent(AppConstants.firstImageCropScreen, emptyParams);
        }

        // Set up the crop image view
        cropImageView = findViewById(R.id.image_crop_view);

        // Hook up the view for the buttons
        FloatingActionButton doneButton = findViewById(R.id.done_cropping_button);
        ImageButton rotateLeftButton = findViewById(R.id.rotate_left_button);
        ImageButton rotateRightButton = findViewById(R.id.rotate_right_button);
        croppedImageView = findViewById(R.id.cropped_image_view);
        container = findViewById(R.id.container);

        // Get the image straight from the intent
        String uriString = this.getIntent().getStringExtra("input_image_uri");
        // Without the extra, null is handed to setImageUriAsync.
        Uri originalImageUri = uriString != null
                ? Uri.parse(uriString)
                : null;

        // The 1:1 fixed ratio keeps every crop square, which matches the equal width and height
        // passed to saveCroppedImageAsync.
        cropImageView.setAspectRatio(1, 1);


        cropImageView.setImageUriAsync(originalImageUri);

        cropImageView.setAutoZoomEnabled(true);
        cropImageView.setFixedAspectRatio(true);

        // Stops the user from selecting a crop area smaller than 200x200 image pixels.
        cropImageView.setMinCropResultSize(200, 200);

        cropImageView.setOnCropImageCompleteListener(this);

        // Add event for when the user presses the Cropping Done button
        doneButton.setOnClickListener(new CropDoneClickListener(this));
        rotateLeftButton.setOnClickListener(new RotateLeftClickListener(this));

        rotateRightButton.setOnClickListener(new RotateRightClickListener(this));

        if (BuildFlags.isLollipopOrLater) {
            this.getWindow().setEnterTransition(new Fade());
            this.getWindow().setExitTransition(new Fade());
            this.getWindow().setReenterTransition(new Fade());
            this.getWindow().setReturnTransition(new Fade());

            this.getWindow().setSharedElementExitTransition(DialogHelper.createBoundsTransition());

            // Uses the same name that openFeatureSelection passes to makeSceneTransitionAnimation.
            croppedImageView.setTransitionName("shared_pet_image");
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Finishing here means that leaving the screen, for example to another app, discards it
        // rather than leaving it on the back stack.
        this.finish();
    }

}
