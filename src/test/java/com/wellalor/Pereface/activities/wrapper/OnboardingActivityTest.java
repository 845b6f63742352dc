/*
 * Drives the onboarding pager. The first page's next button moves to the payment page, whose next
 * button starts a purchase that the billing stub always cancels; the close button appears later
 * and leads to the catalog. A user already marked subscribed in AppPrefs skips onboarding
 * entirely.
 */
package com.wellalor.Pereface.activities.wrapper;

import static com.wellalor.Pereface.Waits.className;
import static com.wellalor.Pereface.Waits.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.wellalor.Pereface.R;
import com.wellalor.Pereface.Waits;
import com.wellalor.Pereface.activities.templates.TemplateSelectionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import app.util.AppPrefs;

@RunWith(RobolectricTestRunner.class)
public class OnboardingActivityTest {
    @Before
    public void freshProcess() {
        com.wellalor.Pereface.Waits.freshProcess();
    }

    @Test
    public void nextShowsThePaymentPageWhoseSubscribeBuysAndTheCloseButtonAfterTwoSecondsLeadsToTheCatalog() {
        OnboardingActivity onboarding = Robolectric.buildActivity(OnboardingActivity.class).setup().get();
        OnboardingViewPager pager = onboarding.findViewById(R.id.pager);
        View close = onboarding.findViewById(R.id.close_Button);
        assertEquals(0, pager.getCurrentItem());

        pager.getChildAt(0).findViewById(R.id.next_button).performClick();
        Waits.until(() -> pager.getCurrentItem() == 1, 1000);
        // Hidden when the payment page appears; it is expected to show later, so it is checked
        // again only after the purchase attempt.
        assertEquals(View.INVISIBLE, close.getVisibility());
        pager.getChildAt(1).findViewById(R.id.next_button).performClick();
        // The cancel line follows the stub's USER_CANCELED update, so the subscribed flag must
        // stay false.
        Waits.until(() -> ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .anyMatch(item -> item.msg.contains("cancel=anyface_subscription_year")), 10000);
        assertFalse(AppPrefs.getInstance(onboarding).isSubscribed());
        Waits.until(() -> close.getVisibility() == View.VISIBLE, 3000);

        close.performClick();
        Intent catalog = nextStarted(100);
        assertEquals(TemplateSelectionActivity.class.getName(), className(catalog));
        // The catalog intent names its source in the from extra, and onboarding finishes so that
        // it leaves the back stack.
        assertEquals("Onboarding", catalog.getStringExtra("from"));
        assertTrue(onboarding.isFinishing());
    }

    @Test
    public void aSubscribedUserSkipsOnboarding() {
        // Set before the activity is built, because the skip is expected during setup.
        AppPrefs.getInstance(RuntimeEnvironment.getApplication()).setSubscribed(true);
        OnboardingActivity onboarding = Robolectric.buildActivity(OnboardingActivity.class).setup().get();
        assertEquals(TemplateSelectionActivity.class.getName(), className(nextStarted(100)));
        assertTrue(onboarding.isFinishing());
    }
}
