/*
 * Launch screen that logs a start-screen analytics event and then takes one of three routes based
 * on stored preferences. With onboarding finished, it shows the skin's splash image if there is
 * one; otherwise it waits out what remains of 400 ms since onCreate. Either way it then opens
 * template selection. On the first launch it starts the remote config fetch, clears the
 * first-launch flag and opens onboarding after 3 seconds. On later launches before onboarding is
 * done, it opens onboarding at once. The splash callbacks read this activity's view fields and
 * backPressed directly.
 */
package com.wellalor.Pereface.activities.startup;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.wellalor.Pereface.R;
import com.wellalor.Pereface.activities.shared.AppBackgroundView;
import com.wellalor.Pereface.activities.templates.SkinConfig;
import com.wellalor.Pereface.activities.templates.TemplateRepository;
import com.wellalor.Pereface.activities.wrapper.OnboardingActivity;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import app.constants.AppConstants;
import app.util.AppPrefs;

import java.util.Timer;
import java.util.TimerTask;

public class StartupActivity extends AppCompatActivity
{

    public FirebaseAnalytics firebaseAnalytics;

    boolean isConfigFetched = false;

    boolean isNavigating = false;

    AppBackgroundView backgroundView;
    View titleView;
    LinearLayout footerLayout;
    ImageView splashImage;
    private long startTime;
    private FirebaseRemoteConfig remoteConfig;
    String pendingTarget = "";
    boolean backPressed = false;
    Bundle analyticsParams = new Bundle();

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Set after super.onBackPressed(), which normally finishes this activity.
        // SplashFadeOutEndListener checks it so that a splash ending afterwards does not still
        // open template selection.
        backPressed = true;
    }

    /**
     * With a splash, the image fades in over 300 ms and SplashFadeOutCallback takes over, ending
     * with launchTemplateSelection. Without one, the launch waits only for what is left of 400 ms
     * since onCreate: after 150 ms it waits 250 ms, and after 400 ms or more it posts with no
     * delay.
     */
    static void startSplashSequence(final StartupActivity activity) {
        final TemplateRepository repo = new TemplateRepository(activity);
        SkinConfig cfg = repo.getSkinConfig();
        TemplateSelectionLauncher launchTemplateSelection = new TemplateSelectionLauncher(activity);
        if (cfg.hasSplash()) {
            BitmapDrawable splashDrawable = new BitmapDrawable(activity.getResources(),
                    BitmapFactory.decodeFile(cfg.getSplashFile().getAbsolutePath(), null));
            activity.splashImage.setImageDrawable(splashDrawable);
            activity.splashImage.setVisibility(View.VISIBLE);
            YoYo.with(Techniques.FadeIn)
                    .duration(300)
                    .onEnd(new SplashFadeOutCallback(activity, launchTemplateSelection)).playOn(activity.splashImage);
        } else {
            long elapsed = System.currentTimeMillis() - activity.startTime;
            long remaining = Math.max(400 - elapsed, 0);
            new Handler().postDelayed(launchTemplateSelection, remaining);
        }
    }

    /**
     * Opens onboarding at once and finishes this activity, so back does not return to the launch
     * screen.
     */
    void openRegistration(final StartupActivity activity) {
        Intent intent = new Intent(activity, OnboardingActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }

    void scheduleRegistration(final StartupActivity activity) {
        // TimerTask runs on the Timer's background thread, so the activity work is moved back to
        // the UI thread.
        // The timer is cancelled from its only task, which ends its thread.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                runOnUiThread(() -> {
                    // Checked on the UI thread because the activity may have been finished during
                    // the 3 seconds, for example by back. In that case nothing is opened.
                    if (activity != null && !activity.isFinishing()) {
                        Intent intent = new Intent(activity, OnboardingActivity.class);
                        activity.startActivity(intent);
                        activity.finish();
                    }
                });
            }
        }, 3000L);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Recorded before layout and analytics work, so the 400 ms minimum in startSplashSequence
        // counts from activity creation.
        startTime = System.currentTimeMillis();
        setContentView(R.layout.activity_startup);

        //log this screen to firebase analytics
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        analyticsParams.clear();
        analyticsParams.putString(FirebaseAnalytics.Param.ITEM_NAME, "StartupActivity"); //Class Name
        firebaseAnalytics.logEvent(AppConstants.startScreen, analyticsParams);

        final StartupActivity activity = this;
        new TemplateRepository(this);
        AppPrefs prefs = AppPrefs.getInstance(getApplicationContext());

        // A finished onboarding takes precedence over the first-launch flag, so only users still
        // in onboarding reach the delayed or immediate onboarding routes.
        if(prefs.isOnboardingFinished()) {
            startSplashSequence(activity);
        } else if (prefs.isFirstLaunch()) {
            remoteConfig = FirebaseRemoteConfig.getInstance();
            remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
            // The returned task is not observed here; the 3-second timer below runs whether or not
            // the fetch finishes.
            remoteConfig.fetchAndActivate();
            // Cleared right away, so a later launch that still has not finished onboarding goes
            // straight to openRegistration with no delay or config fetch.
            prefs.setFirstLaunch(false);
            scheduleRegistration(activity);
        } else {
            openRegistration(activity);
        }
    }
}
