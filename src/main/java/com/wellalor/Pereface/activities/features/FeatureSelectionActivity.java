/*
 * Lets the user adjust facial landmark points on an image, then turns them into a user template.
 * onCreate parses the image Uri, builds FacePoints from the "features_json" extra or from defaults
 * sized to the image, and loads them into FeatureSelectionView. onResume starts OpenCV, and its
 * callback calls startTracking, which loads the image through Glide into imageTarget. onImageReady
 * turns the image into a gray Mat and runs native point tracking, and a detection transforms the
 * view through TrackingResult. openMainActivity either shows the premium screen or saves the
 * template and starts MainActivity. isActive, set in onResume and cleared in onPause, decides
 * whether a loaded image is processed.
 */
package com.wellalor.Pereface.activities.features;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.transition.Fade;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.wellalor.Pereface.R;
import com.wellalor.Pereface.activities.main.MainActivity;
import com.wellalor.Pereface.activities.premium.MainPremium;
import com.wellalor.Pereface.activities.premium.PurchaseObserver;
import com.wellalor.Pereface.activities.shared.BuildFlags;
import com.wellalor.Pereface.activities.shared.DialogHelper;
import com.wellalor.Pereface.activities.templates.TemplateRepository;
import com.wellalor.Pereface.activities.ui.RoundedLinearLayout;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import app.constants.AppConstants;
import app.analytics.firebase.FirebaseTracker;
import app.util.AppPrefs;
import app.util.BitmapConverter;
import app.util.PathUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;
import org.opencv.android.BaseLoaderCallback;
import org.opencv.android.LoaderCallbackInterface;
import org.opencv.android.OpenCVLoader;
import org.opencv.core.Mat;

import dallatix.talkingpets.my.render.RenderNativeCore;

public class FeatureSelectionActivity extends AppCompatActivity implements PurchaseObserver {
    public FeatureSelectionView featureSelectionView;

    public RoundedLinearLayout roundedLayout;
    public ImageView magnifyingImage;

    static String tag = FeatureSelectionActivity.class.getSimpleName();

    public boolean fromNewImageCrop = false;
    public boolean noSharedElementTransition = false;
    public ImageView placeholderImage;

    public YoYo.AnimationComposer zoomInAnimation;
    public YoYo.AnimationComposer zoomOutAnimation;


    public boolean adjusting = false;

    private PreviewListener selectionCallback = new PreviewAnimationCallback(this);

    /**
     * Shows the premium screen instead of continuing when all of these hold: there is no
     * "features_json" extra, the user is not subscribed, PathUtils.isSupported() is true, and
     * either the first-custom-template flag is already cleared or remote config
     * "enable_first_custom_template" is "false". Example: a non-subscriber's first template with
     * that config set to "true" goes through, clears the flag at the end, and the next attempt is
     * sent to premium.
     */
    public void openMainActivity(FeatureSelectionActivity featureSelectionActivity) {
        // PREMIUM

        if (!(this.getIntent().hasExtra("features_json") || AppPrefs.getInstance(this).isSubscribed()) && PathUtils.isSupported() &&
                (!userPrefs.isFirstCustomTemplate() || this.remoteConfig.getString("enable_first_custom_template").equals("false"))) {
            // Counts premium prompts since the last onCreate and is passed along as
            // "CountFromFeatures".
            this.premiumPromptCount++;
            Intent intent = new Intent(this, MainPremium.class);
            intent.putExtra("FROM", "features");
            intent.putExtra("CountFromFeatures", this.premiumPromptCount);
            startActivity(intent);
            return;
        }
        TemplateRepository templateRepository = new TemplateRepository(featureSelectionActivity);

        // The image height is used as both width and height, so the image is treated as square.
        int pixelCount = FeatureSelectionActivity.getImageHeight(featureSelectionActivity.inputImageUri);

        // The template is saved from a copy of featureSet. MainActivity instead receives the
        // view's committed landmarks, which are copied and rescaled the same way further down.
        FacePoints facePoints = featureSelectionActivity.featureSet.copy();

        if (facePoints.hasEars) {
            FirebaseTracker.getInstance(this).logEventWithParam(AppConstants.newPhotoClickEvent, "character", "HaveEars");
        } else {
            FirebaseTracker.getInstance(this).logEventWithParam(AppConstants.newPhotoClickEvent, "character", "NotHaveEars");
        }
        facePoints.fixBySizePicture(pixelCount, pixelCount);

        templateRepository.addUserTemplate(facePoints.toJSON(), featureSelectionActivity.inputImageUri);

        Intent intent = new Intent(featureSelectionActivity, MainActivity.class);
        intent.putExtra("name_template", "user");
        intent.putExtra("is_user_template", true);
        intent.putExtra("image_uri", featureSelectionActivity.inputImageUri.toString());

        // The free first template is used up only when the activity was not opened with existing
        // features.
        if (!this.getIntent().hasExtra("features_json")) {
            userPrefs.setFirstCustomTemplate(false);
        }
        facePoints = featureSelectionActivity.featureSelectionView.commitLandmarks().copy();
        facePoints.fixBySizePicture(pixelCount, pixelCount);

        intent.putExtra("features_json", facePoints.toJSON().toString());
        intent.putExtra("from_activity", "FeatureSelection");

        // NEW_TASK together with CLEAR_TASK empties the task, so MainActivity starts alone without
        // this screen behind it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // hide features selection
        if (BuildFlags.isLollipopOrLater) {
            // Showing the static placeholder in place of the editing view gives the exit
            // transition a plain image to animate.
            featureSelectionActivity.placeholderImage.setVisibility(View.VISIBLE);
            featureSelectionActivity.featureSelectionView.setVisibility(View.GONE);
        }
        featureSelectionActivity.startActivity(intent);

    }

    AppPrefs userPrefs;

    private FirebaseRemoteConfig remoteConfig;

    private FacePoints featureSet;

    private Uri inputImageUri;


    /**
     * Reads only the image bounds and returns outHeight, which BitmapFactory sets to -1 when the
     * file cannot be decoded.
     */
    public static int getImageHeight(Uri inputImageUri) {
        String uriPath = inputImageUri.getPath();

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(new File(uriPath).getAbsolutePath(), options);
        int orientationInt = options.outHeight;

        BitmapFactory.decodeFile(uriPath, options);

        return new Pair<>(orientationInt, orientationInt).first;
    }


    // For getting a Bitmap out of the Glide request

    ImageLoadTarget imageTarget = null;

    /**
     * Set in onResume and cleared in onPause; onImageReady ignores any image delivered while it is
     * false.
     */
    public boolean isActive = false;

    private RenderNativeCore renderCore = RenderNativeCore.getInstance(this);
    /**
     * Static, so initTracking runs once per process, no matter how many instances of this activity
     * are created.
     */
    private static boolean trackingInitialized = false;
    Mat inputMat = null;

    /**
     * Called when the image is ready to be processed.
     */
    private void onImageReady(Bitmap bitmap,
                              boolean isFromGlide) {
        Log.w(tag, "Image ready.");

        // Images that Glide delivers after onPause are dropped, and the next onResume loads and
        // tracks the image again.
        if (!isActive) {
            Log.w(tag, "Image ready. Activity not active");
            return;
        }

        // onLoadCleared passes null here, and that case is ignored.
        if (bitmap == null) return;

        // The gray Mat is kept in inputMat, and its native address is what the tracker reads.
        inputMat = BitmapConverter.bitmapToGrayMat(bitmap);
        runTracking(bitmap, inputMat, new TrackingListener(this, trackingResult));
    }

    private TrackingResult trackingResult = new TrackingResult(true);

    /**
     * report is called synchronously by runTracking and forwards to TrackingResult.update;
     * onFailure marks the result ready without any points.
     */
    class TrackingListener implements OnFailureListener {
        public TrackingResult result;
        private FeatureSelectionActivity reportResult;

        public TrackingListener(FeatureSelectionActivity activity, TrackingResult result) {
            reportResult = activity;
            this.result = result;
        }

        public void report(boolean detected, float[] xPoints, float[] yPoints) {
            result.update(detected, xPoints, yPoints);
        }

        @Override
        public void onFailure(Exception exception) {
            Log.w(tag, "TrackingListener ready. onFailure");
            result.update(false, null, null);
        }
    }

    /**
     * On SUCCESS tracking starts; any other status goes to BaseLoaderCallback's default handling.
     */
    private BaseLoaderCallback openCvLoaderCallback = new BaseLoaderCallback(this) {
        @Override
        public void onManagerConnected(int status) {
            if (status == LoaderCallbackInterface.SUCCESS) {
                startTracking();
            } else {
                super.onManagerConnected(status);
            }
        }
    };

    private void startTracking() {
        if (!trackingInitialized) {
            // Passes the app's assets to the native tracker before the first trackPoints call.
            renderCore.initTracking("", getBaseContext().getAssets());
            trackingInitialized = true;
        }

        // Uses the imageTarget created in onCreate, so onCreate must have run before this.
        loadImage(imageTarget, this.inputImageUri.toString());
    }


    private void runTracking(Bitmap bitmap, Mat mat, TrackingListener listener) {
        // Expects a three-element array: an int flag at index 0, where 1 means a face was
        // detected, then the x array and the y array. Any other shape makes the casts below throw.
        Object[] results = renderCore.trackPoints(mat.getNativeObjAddr());

        boolean detected = ((int) results[0]) == 1;
        float[] xPoints = (float[]) results[1];
        float[] yPoints = (float[]) results[2];

        listener.report(detected, xPoints, yPoints);
    }

    /**
     * ready becomes true after any update. The point arrays are replaced only on a detection, so a
     * failed tracking run keeps the earlier points.
     */
    private class TrackingResult {
        public boolean enabled;
        public boolean ready;
        public float[] xPoints;
        public float[] yPoints;

        public TrackingResult(boolean enabled) {
            this.enabled = enabled;
            reset();
        }

        public void reset() {
            ready = false;
            xPoints = new float[0];
            yPoints = new float[3];
        }

        public void update(boolean detected, float[] xPoints, float[] yPoints) {
            // Only a detection changes the points and transforms featureSelectionView.
            if (detected) {
                this.xPoints = xPoints;
                featureSelectionView.applyTransform(this.xPoints);

                this.yPoints = yPoints;

            }
            ready = true;
        }
    }

    int premiumPromptCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, so they come first.
        this.getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        this.getWindow().requestFeature(Window.FEATURE_ACTIVITY_TRANSITIONS);

        userPrefs = AppPrefs.getInstance(getApplicationContext());

        FirebaseTracker.getInstance(this).logStartActivity(FeatureSelectionActivity.class.getSimpleName());

        remoteConfig = FirebaseRemoteConfig.getInstance();

        // Reset for every new instance, so the prompt count does not carry over between visits.
        premiumPromptCount = 0;
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_feature_selection);

        imageTarget = new ImageLoadTarget(this, true);

        this.fromNewImageCrop = this.getIntent().getBooleanExtra("from_new_image_crop", false);

        this.noSharedElementTransition = this.getIntent().getBooleanExtra("no_shared_element_transition", false);

        this.inputImageUri =
                Uri.parse(this.getIntent().getStringExtra("input_image_uri"));

        int pixelCount = FeatureSelectionActivity.getImageHeight(this.inputImageUri);

        final float density = getResources().getDisplayMetrics().density;

        // Features passed from prev activity
        if (this.getIntent().hasExtra("features_json")) {
            // If the JSON is malformed, the stack trace is printed and featureSet stays null when
            // it reaches featureSelectionView.load.
            try {
                this.featureSet =
                        new FacePoints(pixelCount,
                                pixelCount,
                                density,
                                new JSONObject(this.getIntent().getStringExtra("features_json")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else { // Otherwise default
            this.featureSet =
                    new FacePoints(pixelCount, pixelCount, density);
        }
        // Created in code rather than taken from the layout, and handed only to
        // SwitchStateUpdater.
        SwitchCompat autoDetectSwitch = new SwitchCompat(this);

        this.featureSelectionView = findViewById(R.id.feature_selection_view);

        this.roundedLayout = findViewById(R.id.rounded_layout);

        this.magnifyingImage = findViewById(R.id.magnifying_image_view);

        ProgressBar progressBar = findViewById(R.id.progress_bar);

        // Both animations last 200 ms. The zoom-in makes its view visible when it starts, and the
        // zoom-out hides it when it ends.
        this.zoomInAnimation = YoYo.with(Techniques.ZoomIn).duration(200).pivot(Float.MAX_VALUE, Float.MAX_VALUE).onStart(new ShowViewCallback(this));

        this.zoomOutAnimation = YoYo.with(Techniques.ZoomOut).duration(200).pivot(Float.MAX_VALUE, Float.MAX_VALUE).onEnd(new HideViewCallback(this));

        this.featureSelectionView.setPreviewListener(this.selectionCallback);
        this.featureSelectionView.setProgressBar(progressBar);

        this.featureSelectionView.load(this.featureSet, this.inputImageUri, new SwitchStateUpdater(this, autoDetectSwitch));

        this.findViewById(R.id.done_adjusting_button).setOnClickListener(new FeatureSelectionClickListener(this));

        this.placeholderImage = findViewById(R.id.placeholder_image_view);

        RequestManager requestManager;

        // Uses the application context, so this placeholder request is not tied to the activity's
        // lifecycle, unlike the request in loadImage.
        requestManager = Glide.with(this.getApplicationContext());

        RequestBuilder<Bitmap> bitmapRequest = requestManager.asBitmap();

        bitmapRequest
                .load(this.inputImageUri)
                .into(this.placeholderImage);

        if (BuildFlags.isLollipopOrLater) {
            getWindow().setAllowEnterTransitionOverlap(true);
            getWindow().setAllowReturnTransitionOverlap(true);

            getWindow().setEnterTransition(new Fade());
            getWindow().setExitTransition(new Fade());
            getWindow().setReenterTransition(new Fade());
            getWindow().setReturnTransition(new Fade());

            getWindow().setSharedElementExitTransition(DialogHelper.createBoundsTransition());
            getWindow().setSharedElementEnterTransition(DialogHelper.createBoundsTransition());
            getWindow().setSharedElementReenterTransition(DialogHelper.createBoundsTransition());

            // Matches the name that ImageCropActivity uses, so the cropped image animates into
            // this placeholder.
            this.placeholderImage.setTransitionName("shared_pet_image");

            getWindow().getSharedElementEnterTransition().addListener(new ViewTransitionListener(this));
            getWindow().getSharedElementReenterTransition().addListener(new ViewTransitionListener(this));
            getWindow().getExitTransition().addListener(new ViewTransitionListener(this));
        }

    }

    /**
     * Passes each bitmap Glide delivers to onImageReady, along with animate; a cleared load is
     * passed on as null.
     */
    class ImageLoadTarget extends com.bumptech.glide.request.target.CustomTarget<Bitmap> {
        FeatureSelectionActivity activity;

        boolean animate;

        boolean loaded = false;


        ImageLoadTarget(FeatureSelectionActivity activity,
                        boolean animate) {
            this.activity = activity;
            this.animate = animate;
        }

        @Override
        public void onResourceReady(Bitmap bitmap, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
            this.activity.onImageReady(bitmap, this.animate);
        }

        @Override
        public void onLoadCleared(Drawable placeholder) {
            this.activity.onImageReady(null, this.animate);
        }
    }

    /*
     * Loads the image at the given uri into the target.
     */
    void loadImage(ImageLoadTarget view, String uri) {
        Log.w(tag, "loadImage");
        // Glide.with(this) ties the request to the activity's lifecycle, so Glide cancels it when
        // the activity is destroyed.
        RequestManager requestManager = Glide.with(this);

        RequestBuilder<Bitmap> request = requestManager.asBitmap();

        request.load(Uri.parse(uri)).into(view);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        isActive = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        isActive = true;

        Log.d(tag, "Internal OpenCV library not found. Using OpenCV Manager for initialization");
        // initDebug returns true when OpenCV is bundled in the app, and then the callback is
        // invoked directly. Otherwise OpenCV Manager loads version "4.2.0" asynchronously and
        // calls back later.
        if (!OpenCVLoader.initDebug()) {
            Log.d(tag, "Internal OpenCV library not found. Using OpenCV Manager for initialization");
            OpenCVLoader.initAsync(
                    "4.2.0", this, openCvLoaderCallback
            );
        } else {
            Log.d(tag, "OpenCV library found inside package. Using it!");
            openCvLoaderCallback.onManagerConnected(LoaderCallbackInterface.SUCCESS);
        }

    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Saves the landmarks only when the view has some; FacePoints is stored as a Serializable.
        if (this.featureSelectionView.landmarks != null) {
            savedInstanceState.putSerializable("key_features", this.featureSelectionView.landmarks);
        }
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the saved landmarks when present, then shows the editing view in place of the
        // placeholder in every case.
        FacePoints facePoints = (FacePoints) savedInstanceState.getSerializable("key_features");
        if (facePoints != null) {
            if (this.featureSelectionView != null) {
                this.featureSelectionView.landmarks = facePoints;
            }
        }
        this.placeholderImage.setVisibility(View.GONE);
        this.featureSelectionView.setVisibility(View.VISIBLE);
        this.featureSelectionView.invalidate();
    }

    @Override
    public void onPurchased() {

    }

}
