/*
 * Shows a pet picture inside a RenderView and animates it from sound. A timer posts
 * trackingUpdater every 30 ms on the UI thread. It feeds a level into RenderNativeCore, taken from
 * PlaybackEngine while playing or estimated from trackingParams otherwise, and then redraws.
 * Record captures the microphone through AudioRecorder, play starts PlaybackEngine after 300 ms,
 * and share encodes a video on MovieEncoderThread and hands the file to a share chooser.
 * ControlsView's maskChanging and pitchChanging flags hold the play and record states, and other
 * buttons are dimmed while either is on. onResume starts the timer, and onPause stops encoding,
 * playback, capture and the timer.
 */
package com.wellalor.Pereface.activities.main;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.wellalor.Pereface.R;
import com.wellalor.Pereface.activities.features.FacePoints;
import com.wellalor.Pereface.activities.features.FeatureSelectionActivity;
import com.wellalor.Pereface.activities.premium.MainPremium;
import com.wellalor.Pereface.activities.premium.PurchaseObserver;
import com.wellalor.Pereface.activities.shared.DialogHelper;
import com.wellalor.Pereface.activities.templates.TemplateRepository;
import com.wellalor.Pereface.activities.templates.TemplateSelectionActivity;
import com.wellalor.Pereface.render.ui.MovieEncoderThread;
import com.wellalor.Pereface.render.ui.RenderView;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.constants.AppConstants;
import app.analytics.firebase.FirebaseTracker;
import app.util.AppPrefs;
import app.util.PathUtils;
import app.core.base.util.dialogs.LoadingDialog;
import api.Lifecycle;
import audio.AudioRecorder;
import audio.PlaybackEngine;
import audio.PlayerListener;
import be.tarsos.dsp.AudioEvent;
import gl.LevelEstimator;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import dallatix.talkingpets.my.render.RenderNativeCore;

/**
 * The activity itself is the playback listener, the render callback given to RenderView and the
 * callback handed to MovieEncoderThread, so those components report back through the methods
 * below.
 */
public class MainActivity extends AppCompatActivity implements PlayerListener, Lifecycle, PurchaseObserver {

    /**
     * Empty hook, run as the last step of bindViews.
     */
    private void onViewsBound() {
    }

    /**
     * A purchase notification changes nothing on this screen.
     */
    @Override
    public void onPurchased() {
    }

    /**
     * The Lifecycle reset callback has no effect here.
     */
    @Override
    public void reset() {
    }

    /**
     * Read from the "is_user_template" extra in initViews; it picks the user-photo setup path and
     * the "User"/"NotUser" analytics label.
     */
    public boolean isUserTemplate;
    /**
     * Passed whole to LevelEstimator and renderView on every tick; onCreate sets element 0 to -1
     * after the views are built.
     */
    float[] trackingParams = new float[14];

    /**
     * Created in onCreate after initViews and released in onDestroy.
     */
    PlaybackEngine playbackEngine;
    /**
     * Non-null only between startRefreshTimer (onResume) and cancelRefreshTimer (onPause).
     */
    Timer refreshTimer;
    /**
     * Set only for user templates in initViews, so it stays null for bundled pictures.
     */
    private FacePoints featureSet;

    /**
     * Its maskChanging flag is the play state and its pitchChanging flag is the record state; both
     * are flipped from this activity.
     */
    ControlsView controlsView;
    private View recordingSymbolView;
    private AnimationDrawable recordingAnimation;
    public LinearLayout recordButton;
    public LinearLayout shareButton;
    public LinearLayout playButton;
    ImageView recordImage;
    ImageView playImage;
    ImageView previewImage;
    FrameLayout previewLayout;
    TextView recordText;
    TextView playText;

    ProgressBar progressBar;
    ImageButton deleteButton;
    ImageButton featuresButton;

    FrameLayout firstExperienceLayout;

    /**
     * Time the current recording started; a stop press arriving within 1100 ms of it is ignored.
     */
    long lastRecordToggleTime;
    /**
     * Time playback started, used for the same 1100 ms guard on the play button.
     */
    long lastPlayToggleTime;

    public FirebaseAnalytics analytics;
    /**
     * Reused for each button event, so it is cleared before every use.
     */
    Bundle analyticsParams = new Bundle();

    RenderView renderView;
    /**
     * Non-null while a video is being encoded; the tracking tick and the preview callbacks skip
     * their work during that time.
     */
    MovieEncoderThread recordingThread = null;

    AudioRecorder audioRecorder;

    ReviewManager reviewManager;
    /**
     * Filled asynchronously by the review request in initReview; it stays null if the request
     * fails or no rating is due, and then the review broadcast does nothing.
     */
    ReviewInfo reviewInfo;
    public Uri imageUri;
    AppPrefs settings;
    LoadingDialog loadingDialog;

    /**
     * Static, so it reflects whichever instance last ran onResume or onPause; onRenderComplete
     * counts plays only while it is true.
     */
    static boolean isForeground;

    private final int stateNone = 0;
    private final int stateActive = 1;
    private final int stateDone = 3;

    boolean firstExperienceActive = false;
    /**
     * Step 1 waits for a left or right swipe, which opens the effects panel; step 2 waits for an
     * up or down swipe, which hides the overlay.
     */
    int firstExperienceStep = 1;

    /**
     * Runs on the UI thread for each timer tick. While playing, a level below 0 means no new
     * value, so the previous animation level stays; a new level is applied and then cleared with
     * resetLevel. When not playing, the level comes from LevelEstimator instead. Nothing is
     * touched while encoding.
     */
    private Runnable trackingUpdater =
            new Runnable() {
                @Override
                public void run() {
                    if (recordingThread != null) {
                        return;
                    }
                    if (playbackEngine.isPlaying()) {
                        int level = playbackEngine.getLevel();
                        if (level >= 0) {
                            RenderNativeCore.getInstance(getApplicationContext())
                                    .SetAnimationLevel(level);
                            playbackEngine.resetLevel();
                        }
                    } else {
                        int estimatedLevel = LevelEstimator.estimateLevel(trackingParams);
                        RenderNativeCore.getInstance(getApplicationContext())
                                .SetAnimationLevel(estimatedLevel);
                    }
                    renderView.setTrackingParams(trackingParams);
                    renderView.refreshFrame();
                }
            };

    /**
     * Forwards to the same playbackEngine.setVolume call that startPitchTracking makes with the
     * controls' level.
     */
    public void setVoicePitch(double level, boolean linear) {
        playbackEngine.setVolume(level, linear);
    }

    /**
     * The label follows controlsView.maskChanging and ignores the argument: a stop icon while
     * playing, a play icon otherwise.
     */
    private void updatePlayButton(boolean start) {
        if (controlsView.maskChanging) {
            playImage.setImageDrawable(getDrawable(R.drawable.stop_image));
            playText.setText(R.string.stop);
            playText.setTextColor(getColor(R.color.colorPlayButton));
        } else {
            playImage.setImageDrawable(getDrawable(R.drawable.play_image));
            playText.setText(R.string.play);
            playText.setTextColor(getColor(R.color.colorPlayButton));
        }
    }

    /**
     * Follows controlsView.pitchChanging: while recording it shows the blinking symbol and runs
     * its animation, otherwise it hides the symbol and stops the animation.
     */
    private void updateRecordButton(boolean start) {
        recordingSymbolView.setVisibility(controlsView.pitchChanging ? View.VISIBLE : View.GONE);
        if (controlsView.pitchChanging) {
            recordImage.setImageDrawable(getDrawable(R.drawable.stop_image));
            recordText.setText(R.string.stop);
            recordText.setTextColor(getColor(R.color.colorPlayButton));
            recordingAnimation.start();
        } else {
            recordImage.setImageDrawable(getDrawable(R.drawable.record_image));
            recordText.setText(R.string.record);
            recordText.setTextColor(getColor(R.color.colorWhite));
            recordingAnimation.stop();
        }
    }

    private void setControlsEnabled(boolean enabled) {
        setButtonEnabled(recordButton, enabled);
        setButtonEnabled(shareButton, enabled);
        setButtonEnabled(playButton, enabled);
        controlsView.setEnabled(enabled);
    }

    /**
     * Clearing the field makes a second call harmless; a cancelled Timer cannot be reused, so
     * startRefreshTimer always builds a new one.
     */
    private void cancelRefreshTimer() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    /**
     * TimerTask runs on the Timer's own thread, while the views and the renderer must be updated
     * on the UI thread.
     */
    private void runTrackingOnUiThread() {
        runOnUiThread(trackingUpdater);
    }

    private void bindViews() {
        recordButton = findViewById(R.id.record_button);
        recordImage = findViewById(R.id.recordImage);
        recordText = findViewById(R.id.recordText);
        recordButton.setOnClickListener(v -> onRecordClick(v));

        playButton = findViewById(R.id.play_button);
        playImage = findViewById(R.id.playImage);
        playText = findViewById(R.id.playText);
        playButton.setOnClickListener(v -> onPlayClick(v));

        shareButton = findViewById(R.id.share_button);
        shareButton.setOnClickListener(v -> onShareClick(v));
        recordingSymbolView = findViewById(R.id.recording_symbol_image_view);

        // The layout must give the recording symbol an AnimationDrawable background, otherwise
        // this cast throws.
        recordingAnimation = (AnimationDrawable) recordingSymbolView.getBackground();

        // Brings both buttons in line with the current flags right after binding.
        updateRecordButton(false);
        updatePlayButton(false);
        onViewsBound();
    }

    /**
     * The dialog is always created because onRenderComplete may show it later. The review flow is
     * requested only when a rating is due, and its result arrives later.
     */
    private void initReview() {
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setCancelable(false);
        if (settings.isRateShowNeed()) {
            reviewManager = ReviewManagerFactory.create(this);
            Task<ReviewInfo> request = reviewManager.requestReviewFlow();
            request.addOnCompleteListener(
                    new OnCompleteListener<ReviewInfo>() {
                        @Override
                        public void onComplete(Task<ReviewInfo> task) {
                            if (task.isSuccessful()) {
                                Log.i("ReviewManager", "task.isSuccessful");
                                reviewInfo = task.getResult();
                            } else {
                                Log.i("ReviewManager", "task.isNotSuccessful");
                            }
                        }
                    });

            // shareFile sets this flag, so the first time a rating is due after a share, the
            // dialog is shown once and the flag is cleared.
            if (settings.isShareDown()) {
                settings.setShareDown(false);
                loadingDialog.show();
            }
        }
    }

    /**
     * Fixed-delay schedule with no initial delay and a 30 ms period, which gives at most about 33
     * ticks per second.
     */
    private void startRefreshTimer() {
        refreshTimer = new Timer();
        int refreshRate = 30;

        refreshTimer.schedule(
                new TimerTask() {
                    @Override
                    public void run() {
                        runTrackingOnUiThread();
                    }
                },
                0,
                refreshRate);
    }

    /**
     * Only meaningful after startRecording has switched the bar to determinate mode.
     */
    public void setRecordProgress(int value) {
        progressBar.setProgress(value);
    }

    private void onRecordClick(View view) {
        handleRecordPressed();
    }

    private void onPlayClick(View view) {
        handlePlayPressed();
    }

    private void onShareClick(View view) {
        shareVideo();
    }

    /**
     * Hands the image URI and the serialized feature points to FeatureSelectionActivity and then
     * finishes. It needs featureSet, which exists only for user templates, the only case where
     * this button is shown.
     */
    private void onFeaturesClick(View v) {
        FirebaseTracker.getInstance(this).logEvent(AppConstants.catalogDeletePhotoEvent);
        Intent intent = new Intent(this, FeatureSelectionActivity.class);
        intent.putExtra("input_image_uri", imageUri.toString());
        intent.putExtra("features_json", featureSet.toJSON().toString());
        intent.putExtra("no_shared_element_transition", true);
        startActivity(intent);
        supportFinishAfterTransition();
    }

    /**
     * Removes the user template and returns to the template list; CLEAR_TOP drops any activities
     * above it.
     */
    private void onDeleteClick(View view) {
        FirebaseTracker.getInstance(this).logEvent(AppConstants.catalogDeletePhotoEvent);
        new TemplateRepository(this).removeUserTemplate(imageUri);
        Intent intent = new Intent(this, TemplateSelectionActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Same steps as onDeleteClick without the analytics event; initViews ends up attaching this
     * handler to the delete button.
     */
    private void onRetryClick(View view) {
        new TemplateRepository(this).removeUserTemplate(imageUri);
        Intent intent = new Intent(this, TemplateSelectionActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Playback callback; it is posted to the UI thread and shows the still preview unless a video
     * is being encoded.
     */
    @Override
    public void onStarted() {
        if (recordingThread == null) {
            runOnUiThread(() -> showPreview());
        }
    }

    @Override
    public void onFinished() {
        // Posted to the UI thread because the callback can arrive from the engine's thread.
        runOnUiThread(() -> onRenderComplete());
    }

    @Override
    public void release() {
        // Hides the still preview unless a video is being encoded.
        if (recordingThread == null) {
            runOnUiThread(() -> hidePreview());
        }
    }

    @Override
    public void onBuffer(AudioEvent itemBuffer) {}

    /**
     * Counts finished plays while a rating is due and the screen is visible. Starting from 0,
     * plays one to three raise the count to 3, and the fourth shows the dialog and resets the
     * count to 0 then 1, so later dialogs come every third play. After 300 ms the play state is
     * turned off.
     */
    private void onRenderComplete() {
        if (settings.isRateShowNeed() && isForeground) {
            if (settings.getCountRateAfterPlay() >= 3) {
                loadingDialog.show();
                settings.setCountRateAfterPlay(0);
            }
            settings.setCountRateAfterPlay(settings.getCountRateAfterPlay() + 1);
        }
        Handler handler = new Handler();
        handler.postDelayed(() -> stopPlayDelayed(), 300);
    }

    @Override
    public void onBackPressed() {
        // super finishes this screen; the template list then starts in a fresh task, and
        // CLEAR_TASK removes everything else.
        super.onBackPressed();
        Intent for_main = new Intent(this, TemplateSelectionActivity.class);
        for_main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(for_main);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before initViews, which adds renderView to the preview layout.
        initRenderView();
        setContentView(R.layout.activity_main);
        // Listens for the local "yes, review" broadcast; onDestroy unregisters it.
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(reviewReceiver, new IntentFilter(AppConstants.yesReviewClickEvent));
        analytics = FirebaseAnalytics.getInstance(this);
        controlsView = findViewById(R.id.controls_view);
        bindViews();
        settings = AppPrefs.getInstance(getApplicationContext());
        // On every third arrival from TemplateSelection, an unsubscribed user is sent to
        // MainPremium. Counter trace: 1, 2, 3, which shows the screen and resets to 0.
        if (PathUtils.isSupported()) {
            if (getIntent().hasExtra("from_activity")) {
                String fromActivity = getIntent().getStringExtra("from_activity");
                if (fromActivity.equals("TemplateSelection")) {
                    settings.setCounterMainWindow(settings.getCounterMainWindow() + 1);
                    if (settings.getCounterMainWindow() >= 3) {
                        settings.setCounterMainWindow(0);
                        if (!AppPrefs.getInstance(this).isSubscribed()) {
                            Intent intentPremium = new Intent(this, MainPremium.class);
                            intentPremium.putExtra("from", AppConstants.fromMainSource);
                            startActivity(intentPremium);
                        }
                    }
                }
            }
        }
        initReview();
        initViews();
        initFirstExperience();
        // Built after initViews, with this activity as its listener.
        playbackEngine = new PlaybackEngine(this, getBaseContext(), this);
        trackingParams[0] = -1;

        FirebaseTracker.getInstance(this).setCurrentScreen(MainActivity.class.getSimpleName());
    }

    /**
     * Launches the in-app review only if reviewInfo has arrived; success and failure are both
     * ignored.
     */
    private BroadcastReceiver reviewReceiver =
            new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (reviewInfo != null) {
                        reviewManager.launchReviewFlow(MainActivity.this, reviewInfo)
                                .addOnSuccessListener(aVoid -> {})
                                .addOnFailureListener(e -> {});
                    }
                }
            };

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(reviewReceiver);
        super.onDestroy();
        // Releases the player and any active recorder after the receiver is gone.
        playbackEngine.release();
        if (audioRecorder != null) {
            audioRecorder.release();
        }
    }

    /**
     * Marks the screen as not visible and waits for the encoder thread to end so it does not
     * outlive the screen. It then stops playback, drops an unfinished recording (false), resets
     * the controls, and stops the timer and rendering; onResume restarts the last two.
     */
    @Override
    protected void onPause() {
        super.onPause();
        isForeground = false;
        if (recordingThread != null) {
            try {
                recordingThread.requestStop();
                recordingThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        playbackEngine.stopStream();
        if (audioRecorder != null) {
            audioRecorder.stopRecording(false);
            audioRecorder = null;
        }
        controlsView.resetState();
        controlsView.setEnabled(true);
        cancelRefreshTimer();
        renderView.pauseRendering();
    }

    /**
     * Request code 0 is the one hasMicPermission uses for the microphone. On a grant the record
     * press is replayed, and a refusal shows an explanation.
     */
    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        // Empty grantResults, as when the request is interrupted or another one is still open,
        // count as not granted, so the press is not replayed into a new request.
        boolean allGranted = grantResults.length > 0;
        for (int i = 0; i < grantResults.length; i++) {
            allGranted = allGranted && (grantResults[i] == PackageManager.PERMISSION_GRANTED);
        }
        if (!allGranted) {
            if (requestCode == 0) {
                DialogHelper.showMessage(R.string.perm_needed_microphone, this);
            }
        } else {
            if (requestCode == 0) {
                handleRecordPressed();
            }
        }
    }

    /**
     * Starts a new refresh timer, since onPause cancelled the old one.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isForeground = true;
        renderView.resumeRendering();
        startRefreshTimer();
    }

    /**
     * Starts playback: it stops and keeps any recording, sets the engine volume from the controls'
     * pitch level, then starts the engine 300 ms later on the main thread.
     */
    public void startPitchTracking() {
        if (isUserTemplate) {
            FirebaseTracker.getInstance(this)
                    .logEventWithParam(AppConstants.animalTapPlayEvent, "animal_name", "User");
        } else {
            FirebaseTracker.getInstance(this)
                    .logEventWithParam(
                            AppConstants.animalTapPlayEvent, "animal_name", "NotUser");
        }
        stopRecordingFlow();
        // Looks up the same controls view by id as the field.
        ControlsView controlsView = findViewById(R.id.controls_view);
        playbackEngine.setVolume(controlsView.getPitchLevel(), true);
        Handler handler = new Handler();
        Runnable runnable =
                new Runnable() {
                    @Override
                    public void run() {
                        playbackEngine.start();
                    }
                };
        handler.postDelayed(runnable, 300);
    }

    /**
     * When already playing, a press only stops the stream once more than 1100 ms have passed, and
     * the play flag stays on until stopPlayIfRecording clears it. Otherwise play is toggled from
     * off to on, so the start time is always stored.
     */
    public final void handlePlayPressed() {
        if (controlsView.maskChanging) {
            if (Math.abs(lastPlayToggleTime - System.currentTimeMillis()) > 1100) {
                stopHeadTracking();
            }
            return;
        }
        controlsView.logPlayEvent();
        togglePlay();
        if (controlsView.maskChanging) {
            lastPlayToggleTime = System.currentTimeMillis();
        }
        startPitchTracking();
    }

    /**
     * Flips the play state and refreshes the button; record, share and the pitch slider are
     * disabled while playing and enabled again after.
     */
    public final void togglePlay() {
        controlsView.maskChanging = !controlsView.maskChanging;
        updatePlayButton(controlsView.maskChanging);
        if (controlsView.maskChanging) {
            setButtonEnabled(recordButton, false);
            setButtonEnabled(shareButton, false);
            controlsView.pitchSeekBar.setEnabled(false);
        } else {
            setButtonEnabled(recordButton, true);
            setButtonEnabled(shareButton, true);
            controlsView.pitchSeekBar.setEnabled(true);
        }
    }

    /**
     * Logs the share press, and a first-share event when less than 600_000 ms (10 minutes) have
     * passed since first open, then starts encoding.
     */
    public void shareVideo() {
        analyticsParams.clear();
        analyticsParams.putString(FirebaseAnalytics.Param.ITEM_NAME, "shareButton");
        analytics.logEvent(AppConstants.mainActivityEvent, analyticsParams);

        // Math.abs keeps the difference positive if the stored time is later than the clock.
        long timeAfterInstalling = Math.abs(System.currentTimeMillis() - AppPrefs.getInstance(this).getTimeFirstOpen());
        if (timeAfterInstalling < 600_000) {
            analytics.logEvent(AppConstants.firstShareButtonEvent, new Bundle());
        }
        startRecording();
    }

    /**
     * While recording, a press after the 1100 ms guard re-enables the controls, clears the flag
     * and stops capture, keeping the take. Otherwise it logs the press, checks the microphone
     * permission and then starts recording.
     */
    public final void handleRecordPressed() {
        if (controlsView.pitchChanging) {
            if (Math.abs(lastRecordToggleTime - System.currentTimeMillis()) > 1100) {
                setControlsEnabled(true);
                controlsView.pitchChanging = !controlsView.pitchChanging;
                updateRecordButton(controlsView.pitchChanging);
                stopRecordingFlow();
            }
            return;
        }
        analyticsParams.clear();
        analyticsParams.putString(FirebaseAnalytics.Param.ITEM_NAME, "recordButton");
        analytics.logEvent(AppConstants.mainActivityEvent, analyticsParams);

        long timeAfterInstalling = Math.abs(System.currentTimeMillis() - AppPrefs.getInstance(this).getTimeFirstOpen());
        if (timeAfterInstalling < 600_000) {
            analytics.logEvent(AppConstants.firstRecordButtonEvent, new Bundle());
        }
        // Without the permission the press is replayed once it is granted.
        if (!hasMicPermission(0)) {
            return;
        }
        // The state changes only once the permission is held, so a refused request leaves the
        // button as it was.
        controlsView.pitchChanging = !controlsView.pitchChanging;
        updateRecordButton(controlsView.pitchChanging);
        setButtonEnabled(playButton, false);
        setButtonEnabled(shareButton, false);
        controlsView.pitchSeekBar.setEnabled(false);
        lastRecordToggleTime = System.currentTimeMillis();
        startAudioCapture();
    }

    /**
     * Encoding needs the transform file in the pets folder; without it a toast asks for a video
     * first. Controls stay disabled until onRecordingDone runs.
     */
    public void startRecording() {
        String PETS_VIDEO_FILE_NAME = PathUtils.getAnimalPetsDir(this) + "/" + AppConstants.transformFileName;
        File f = new File(PETS_VIDEO_FILE_NAME);
        if (f.exists() == false) {
            Toast.makeText(getApplicationContext(), getString(R.string.start_video_first), Toast.LENGTH_SHORT).show();
            return;
        }
        setControlsEnabled(false);
        progressBar.setIndeterminate(false);
        progressBar.setVisibility(View.VISIBLE);
        renderView.setRecording(true);
        // The thread gets the renderer to draw from and this activity for its completion call.
        recordingThread = new MovieEncoderThread(this, renderView.getRenderer(), this);
        recordingThread.start();
    }

    /**
     * Always clears the thread and restores the controls. It returns early if the render view has
     * already left recording mode. Otherwise it shares the video only on success with no error
     * text, and shows a toast on failure.
     */
    public void onRecordingDone(boolean success, String errorInfo) {
        recordingThread = null;
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(View.GONE);
        setControlsEnabled(true);
        if (!renderView.isRecording()) {
            return;
        }
        renderView.setRecording(false);
        if (success) {
            if (null == errorInfo) {
                shareFile(PathUtils.getAnimalPetsDir(getApplicationContext()) + "/" + AppConstants.videoFileName);
            }
        } else {
            Toast.makeText(getApplicationContext(), R.string.future_not_avalilable, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds an ACTION_SEND intent for the file through FileProvider, using the package name plus
     * ".fileprovider" as the authority. It grants read access to every activity that can receive
     * it. The share flag makes initReview show the dialog next time.
     */
    void shareFile(String filePath) {
        if (isUserTemplate) {
            FirebaseTracker.getInstance(this).logEventWithParam(AppConstants.animalTapShareEvent, "animal_name", "User");
        } else {
            FirebaseTracker.getInstance(this).logEventWithParam(AppConstants.animalTapShareEvent, "animal_name", "NotUser");
        }
        AppPrefs.getInstance(getApplicationContext()).setShareDown(true);
        setControlsEnabled(true);
        File f = new File(filePath);
        Uri uri = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".fileprovider", f);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        // The MIME type comes from the provider's mapping for the file.
        intent.setType(getContentResolver().getType(uri));
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        startActivity(Intent.createChooser(intent, "Share with"));
    }

    /**
     * Logs the head-movement switch with the template kind, then turns the renderer's head
     * animation on or off.
     */
    public void onHeadMovementChanged(boolean isEnabled) {
        Bundle params = new Bundle();
        if (isEnabled) {
            params.putString("on_head_movement", "on");
        } else {
            params.putString("on_head_movement", "off");
        }
        if( isUserTemplate ) {
            params.putString("animal_name", "User");
        } else {
            params.putString("animal_name", "NotUser");
        }
        FirebaseTracker.getInstance(this).logEventWithBundle(AppConstants.animalTurnHeadMovementEvent, params);
        renderView.setHeadAnimation(isEnabled);
    }

    /**
     * Returns false and starts an asynchronous request when the microphone is not yet granted; the
     * answer arrives in onRequestPermissionsResult with this code. Before API 23, permissions are
     * granted at install.
     */
    boolean hasMicPermission(int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(
                        this,
                        new String[] {Manifest.permission.RECORD_AUDIO},
                        requestCode);
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }
    /**
     * Stops any playback first so capture and playback never overlap, then creates a new recorder
     * for each take.
     */
    public void startAudioCapture() {
        if (!hasMicPermission(0)) {
            return;
        }
        if (isUserTemplate) {
            FirebaseTracker.getInstance(this).logEventWithParam(AppConstants.animalTapRecordStartEvent, "animal_name", "User");
        } else {
            FirebaseTracker.getInstance(this).logEventWithParam(AppConstants.animalTapRecordStartEvent, "animal_name", "NotUser");
        }
        if (playbackEngine.isPlaying()) {
            playbackEngine.stopStream();
        }
        audioRecorder = new AudioRecorder(this, getBaseContext());
        audioRecorder.startRecording();
    }
    public void stopHeadTracking() {
        playbackEngine.stopStream();
    }

    /**
     * Logs the stop event even when nothing is recording; stopRecording(true) keeps the take,
     * unlike onPause's false.
     */
    public void stopRecordingFlow() {
        if (isUserTemplate) {
            FirebaseTracker.getInstance(this)
                    .logEventWithParam(AppConstants.animalTapRecordStopEvent, "animal_name", "User");
        } else {
            FirebaseTracker.getInstance(this)
                    .logEventWithParam(AppConstants.animalTapRecordStopEvent, "animal_name", "NotUser");
        }
        if (audioRecorder != null) {
            audioRecorder.stopRecording(true);
            audioRecorder = null;
        }
    }

    void setButtonEnabled(LinearLayout button, boolean enabled) {
        // Disabled buttons are drawn at 20 % opacity.
        button.setAlpha(enabled ? 1.f : 0.2f);
        button.setEnabled(enabled);
    }

    private void stopPlayDelayed() {
        stopPlayIfRecording();
    }

    /**
     * Does nothing when play is already off, so a late delayed call cannot turn playback back on.
     */
    public final void stopPlayIfRecording() {
        if (!controlsView.maskChanging) {
            return;
        }
        togglePlay();
    }

    /**
     * Clearing the flag that initFirstExperience checks keeps the overlay from appearing on later
     * visits.
     */
    void hideFirstExperience() {
        AppPrefs mPreferences = AppPrefs.getInstance(getApplicationContext());
        firstExperienceLayout.setVisibility(View.GONE);
        mPreferences.setOnboardingPass(false);
    }

    private void showPreview() {
        previewImage.setVisibility(LinearLayout.VISIBLE);
    }

    private void hidePreview() {
        previewImage.setVisibility(LinearLayout.GONE);
    }

    /**
     * Glide loads the image asynchronously into previewImage.
     */
    private void loadPreviewImage(String path) {
        Glide.with(getApplicationContext())
                .load(Uri.parse(path))
                .into(previewImage);
    }

    void initRenderView() {
        renderView = new RenderView(getBaseContext());
        renderView.setRenderCallback(this);
    }

    /**
     * The overlay appears only while the stored onboarding flag is true, and always starts at step
     * 1.
     */
    void initFirstExperience() {
        firstExperienceLayout = findViewById(R.id.layout_first_experience);
        AppPrefs mPreferences = AppPrefs.getInstance(getApplicationContext());
        if (mPreferences.isOnboardingPass()) {
            firstExperienceLayout.setVisibility(View.VISIBLE);
            firstExperienceActive = true;
            firstExperienceStep = 1;
        }
    }

    void showEffectsLayout() {
        LinearLayout lytEffects = findViewById(R.id.effects);
        LinearLayout lytFilters = findViewById(R.id.filters);
        lytFilters.setVisibility(View.GONE);
        lytEffects.setVisibility(View.VISIBLE);
    }

    /**
     * Puts renderView into the preview area and maps swipes to filters (left/right) and effects
     * (up/down). It then sets up either a bundled picture or a user photo from the intent extras.
     */
    @SuppressLint("ClickableViewAccessibility")
    void initViews() {

        previewLayout = findViewById(R.id.previewLayout);
        // Clears the layout so renderView is its only child.
        previewLayout.removeAllViews();

        deleteButton = findViewById(R.id.delete_button);
        featuresButton = findViewById(R.id.features_button);
        featuresButton.setOnClickListener(v -> onFeaturesClick(v));
        deleteButton.setOnClickListener(v -> onDeleteClick(v));
        previewLayout.addView(renderView);

        previewLayout.setOnTouchListener(
                new SwipeTouchListener(MainActivity.this) {
                    @Override
                    public void onSwipeRight() {
                        if (firstExperienceActive) {
                            if (firstExperienceStep == 1) {
                                firstExperienceStep = 2;
                                showEffectsLayout();
                            }
                        }
                        renderView.previousFilter();
                    }

                    @Override
                    public void onSwipeLeft() {
                        if (firstExperienceActive) {
                            if (firstExperienceStep == 1) {
                                firstExperienceStep = 2;
                                showEffectsLayout();
                            }
                        }
                        renderView.nextFilter();
                    }

                    @Override
                    public void onSwipeUp() {
                        if (firstExperienceActive) {
                            if (firstExperienceStep == 2) {
                                hideFirstExperience();
                            }
                        }
                        renderView.nextEffect();
                    }

                    @Override
                    public void onSwipeDown() {
                        if (firstExperienceActive) {
                            if (firstExperienceStep == 2) {
                                hideFirstExperience();
                            }
                        }
                        renderView.previousEffect();
                    }
                });

        // This replaces the listener set above, so the delete button runs onRetryClick.
        deleteButton = findViewById(R.id.delete_button);
        deleteButton.setOnClickListener(v -> onRetryClick(v));

        float screenDensity = getResources().getDisplayMetrics().density;

        previewImage = findViewById(R.id.default_image);
        progressBar = findViewById(R.id.progress_bar);

        // The "image_uri" extra is required; Uri.parse throws on null.
        imageUri = Uri.parse(getIntent().getStringExtra("image_uri"));
        isUserTemplate = getIntent().getBooleanExtra("is_user_template", false);
        String nameTemplate = getIntent().getStringExtra("name_template");

        FirebaseTracker.getInstance(this).logEventWithParam(AppConstants.mainActivityEvent, "item_category", nameTemplate);

        if (!isUserTemplate) {
            String url = imageUri.toString();
            int lastIndex = url.lastIndexOf('/');
            String assetName = url.substring(lastIndex + 1);
            loadPreviewImage("file:///android_asset/assets/images/" + assetName);
            double typicalLevelVal = renderView.getTypicalLevel(assetName);
            float typicalLevel = (float) typicalLevelVal;
            ((ControlsView) findViewById(R.id.controls_view)).setPitchLevel(typicalLevel);
            return;
        }
        deleteButton.setVisibility(View.VISIBLE);
        featuresButton.setVisibility(View.VISIBLE);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Reads only the image dimensions without decoding the pixels.
        opts.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(new File(imageUri.getPath()).getAbsolutePath(), opts);
        // The height is passed as both width and height to FacePoints.
        int size = opts.outHeight;

        try {
            featureSet = new FacePoints(size, size, screenDensity,
                            new JSONObject(getIntent().getStringExtra("features_json")));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        loadPreviewImage(getIntent().getStringExtra("image_uri"));
        double[] animalFeatures;
        // Nine points give 18 values; two ear points add 4, for 22.
        if (featureSet.hasEars) {
            animalFeatures = new double[22];
        } else {
            animalFeatures = new double[18];
        }
        // y coordinates are flipped against the image height for the renderer
        animalFeatures[0] = featureSet.leftEyePoint.x;
        // For example, with height 1000 and an eye at y 300, the stored y is 700.
        animalFeatures[1] = featureSet.getHeight() - featureSet.leftEyePoint.y;
        animalFeatures[2] = featureSet.rightEyePoint.x;
        animalFeatures[3] = featureSet.getHeight() - featureSet.rightEyePoint.y;
        animalFeatures[4] = featureSet.leftMouthPoint.x;
        animalFeatures[5] = featureSet.getHeight() - featureSet.leftMouthPoint.y;
        animalFeatures[6] = featureSet.centreMouthPoint.x;
        animalFeatures[7] = featureSet.getHeight() - featureSet.centreMouthPoint.y;
        animalFeatures[8] = featureSet.rightMouthPoint.x;
        animalFeatures[9] = featureSet.getHeight() - featureSet.rightMouthPoint.y;
        animalFeatures[10] = featureSet.leftHeadPoint.x;
        animalFeatures[11] = featureSet.getHeight() - featureSet.leftHeadPoint.y;
        animalFeatures[12] = featureSet.rightHeadPoint.x;
        animalFeatures[13] = featureSet.getHeight() - featureSet.rightHeadPoint.y;
        animalFeatures[14] = featureSet.chinPoint.x;
        animalFeatures[15] = featureSet.getHeight() - featureSet.chinPoint.y;
        animalFeatures[16] = featureSet.topHeadPoint.x;
        animalFeatures[17] = featureSet.getHeight() - featureSet.topHeadPoint.y;

        if (featureSet.hasEars) {
            animalFeatures[18] = featureSet.leftEarPoint.x;
            animalFeatures[19] = featureSet.getHeight() - featureSet.leftEarPoint.y;
            animalFeatures[20] = featureSet.rightEarPoint.x;
            animalFeatures[21] = featureSet.getHeight() - featureSet.rightEarPoint.y;
        }
        // The renderer gets the photo and the flipped coordinates, laid out as x,y pairs in this
        // order.
        renderView.loadUserImage(getIntent().getStringExtra("image_uri"), animalFeatures);
    }
}
