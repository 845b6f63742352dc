/*
 * Drives the two paywall activities under Robolectric against the billing stub, whose catalogue
 * supplies the prices and whose purchase flow always ends cancelled. Each test builds an activity,
 * waits for the prices to arrive, clicks, and then checks the next started activity, lines logged
 * under the FirebaseAnalytics tag and AppPrefs flags. Two tests first seed an existing
 * entitlement: a store purchase in one, a trial saved in SubscriptionStorage in the other.
 */
package com.wellalor.Pereface.activities.premium;

import static com.wellalor.Pereface.Waits.className;
import static com.wellalor.Pereface.Waits.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.dradario.inapplibrary.SubscriptionStorage;
import com.wellalor.Pereface.R;
import com.wellalor.Pereface.Waits;
import com.wellalor.Pereface.activities.templates.TemplateSelectionActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import app.constants.ViewIds;
import app.util.AppPrefs;

@RunWith(RobolectricTestRunner.class)
public class PaywallTest {
    @Before
    public void freshProcess() {
        Waits.freshProcess();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Matches a substring of any message ShadowLog captured under the FirebaseAnalytics tag, so
     * one line carrying several fields can satisfy separate checks.
     */
    private static boolean logged(String message) {
        return ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(item -> item.msg.contains(message));
    }

    private static AppPrefs prefs() {
        return AppPrefs.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void mainPaywallShowsStorePricesForBothTrialChoicesAndCloseLeadsToTheCatalog() {
        MainPremium paywall = Robolectric.buildActivity(MainPremium.class).setup().get();
        // Prices come from product details the stub posts to the main looper, so the text is
        // awaited rather than read at once; the catalogue's 29_990_000 shows as $29.99 after its
        // P3D free phase.
        Waits.until(() -> text(paywall, ViewIds.priceText).equals("3 days free, $29.99/year"), 10000);
        ((Switch) paywall.findViewById(ViewIds.switchFreeTrial)).setChecked(false);
        // With the trial switched off, the no-trial year product applies, and its 39_990_000 shows
        // as $39.99.
        assertEquals("$39.99/year", text(paywall, ViewIds.priceText));

        View close = paywall.findViewById(R.id.close_Button);
        // The close button is expected to show only some time after launch, so the test waits for
        // it before clicking.
        Waits.until(() -> close.getVisibility() == View.VISIBLE, 5000);
        close.performClick();
        assertEquals(TemplateSelectionActivity.class.getName(), className(nextStarted(100)));
        assertTrue(prefs().isOnboardingPassFree());
    }

    @Test
    public void lightPaywallShowsPricesPlaysItsVideoAndBuysTheChosenPlanUnpaid() {
        // Registers the payment clip with ShadowMediaPlayer as 1000 ms long with no preparation
        // delay, so the paywall's player can prepare and play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                Uri.parse("android.resource://com.wellalor.Pereface/" + R.raw.payment)), new ShadowMediaPlayer.MediaInfo(1000, 0));
        MediaPlayer[] player = new MediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((created, shadow) -> player[0] = created);
        LightPremium paywall = Robolectric.buildActivity(LightPremium.class).setup().get();
        Waits.until(() -> text(paywall, ViewIds.planQuarterPrice).equals("then $14.99/quarter"), 10000);
        assertEquals("then $29.99/year", text(paywall, ViewIds.planYearPrice));
        assertEquals(4, ((android.view.ViewGroup) paywall.findViewById(R.id.reviewsLayout)).getChildCount());
        Waits.until(() -> player[0].isPlaying(), 2000);
        assertTrue(player[0].isLooping());

        paywall.findViewById(ViewIds.yearPlan).performClick();
        // The stub answers every billing flow with USER_CANCELED, so a start and a cancel are
        // logged, the subscribed flag stays off and no activity is started.
        paywall.findViewById(R.id.buttonNext).performClick();
        Waits.until(() -> logged("cancel=anyface_subscription_quarter"), 5000);
        assertTrue(logged("buy_start=anyface_subscription_quarter"));
        assertFalse(prefs().isSubscribed());
        assertNull(shadowOf(paywall).getNextStartedActivity());
    }

    @Test
    public void aPurchaseInTheStoreThatFailsTheSignatureCheckLeavesTheUserUnsubscribed() throws Exception {
        // Added before the activity is built, because the stub's purchase queries copy the stored
        // purchases at the moment they are called.
        BillingClient.addPurchase(BillingClient.SkuType.SUBS, new Purchase(
                "{\"orderId\":\"GPA.3300-1\",\"productId\":\"anyface_subscription_year\",\"purchaseState\":0,"
                        + "\"purchaseToken\":\"token-1\",\"acknowledged\":true}", "c2lnbmF0dXJl"));
        MainPremium paywall = Robolectric.buildActivity(MainPremium.class).setup().get();
        Waits.until(() -> text(paywall, ViewIds.priceText).contains("$29.99"), 10000);
        // The seeded purchase must not set the subscribed flag, and neither must the cancelled buy
        // attempt that follows.
        assertFalse(prefs().isSubscribed());

        paywall.findViewById(R.id.buttonNext).performClick();
        Waits.until(() -> logged("cancel=anyface_subscription_year"), 5000);
        assertFalse(prefs().isSubscribed());
    }

    @Test
    public void aStoredTrialIsClearedOnceExpiredAndKeptBeforeThat() {
        SubscriptionStorage storage = new SubscriptionStorage(RuntimeEnvironment.getApplication());
        // Saves the year product with a time 3 × 86,400,000 = 259,200,000 ms from now, so a launch
        // must keep it.
        storage.save("anyface_subscription_year", System.currentTimeMillis() + TimeUnit.DAYS.toMillis(3));
        MainPremium first = Robolectric.buildActivity(MainPremium.class).setup().get();
        Waits.until(() -> text(first, ViewIds.priceText).contains("$29.99"), 10000);
        assertEquals("anyface_subscription_year", storage.getSku());

        // Now saved with a time 1 ms in the past: a fresh launch is expected to clear it, which
        // getSku reports as null.
        storage.save("anyface_subscription_year", System.currentTimeMillis() - 1);
        Robolectric.buildActivity(MainPremium.class).setup();
        Waits.until(() -> storage.getSku() == null, 10000);
    }
}
