/*
 * Launches StartupActivity under Robolectric and checks which screen it hands over to, and how
 * long it waits first, depending on the AppPrefs first-launch and onboarding flags.
 */
package com.wellalor.Pereface.activities.startup;

import static com.wellalor.Pereface.Waits.className;
import static com.wellalor.Pereface.Waits.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.wellalor.Pereface.activities.templates.TemplateSelectionActivity;
import com.wellalor.Pereface.activities.wrapper.OnboardingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.util.AppPrefs;

@RunWith(RobolectricTestRunner.class)
public class StartupActivityTest {
    @Before
    public void freshProcess() {
        com.wellalor.Pereface.Waits.freshProcess();
    }

    @Test
    public void firstLaunchReachesOnboardingAfterThreeSecondsWithTheRemoteDefaults() {
        // Wall-clock start, so the first-launch delay of at least 3000 ms can be measured up to
        // the moment the onboarding intent appears.
        long launched = System.currentTimeMillis();
        StartupActivity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
        assertEquals(OnboardingActivity.class.getName(), className(nextStarted(10000)));
        assertTrue(System.currentTimeMillis() - launched >= 3000);
        assertTrue(startup.isFinishing());
        // After the first launch, remote config is expected to hold the in-app defaults, read back
        // here as strings.
        assertEquals("true", FirebaseRemoteConfig.getInstance().getString("enable_first_custom_template"));
        assertEquals("run", FirebaseRemoteConfig.getInstance().getString("fini_native_lib"));
    }

    @Test
    public void laterLaunchesReachOnboardingAtOnceAndAFinishedOnboardingTheCatalog() {
        AppPrefs prefs = AppPrefs.getInstance(RuntimeEnvironment.getApplication());
        // With the first-launch flag cleared, the onboarding intent is expected almost at once,
        // without the three-second pause.
        prefs.setFirstLaunch(false);
        Robolectric.buildActivity(StartupActivity.class).setup();
        assertEquals(OnboardingActivity.class.getName(), className(nextStarted(100)));

        // A finished onboarding routes to the catalog instead; the first-launch flag stays false
        // from the step above.
        prefs.setOnboardingFinished(true);
        Robolectric.buildActivity(StartupActivity.class).setup();
        assertEquals(TemplateSelectionActivity.class.getName(), className(nextStarted(1000)));
    }
}
