/*
 * Checks the application's startup and its analytics fan-out. The tests read Robolectric's
 * captured log by tag and, in one case, redirect standard output. Startup must create the analyst,
 * the logger and the pets folder, and must initialise two services. Ordinary events must reach
 * every sink. A finished trial purchase must send its product and order details to each service.
 * Logging the purchase event by hand must be refused, and a purchase without a trial must produce
 * no trial-start event.
 */
package com.wellalor.Pereface.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Collections;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import com.dradario.inapplibrary.Product;
import com.wellalor.Pereface.activities.premium.PurchaseManager;

import app.billing.store.BillingPeriod;
import app.util.AppLogger;
import app.util.PathUtils;

@RunWith(RobolectricTestRunner.class)
public class AnyfaceApplicationTest {
    @Before
    public void freshProcess() {
        // Clears singletons left from earlier tests so that the application's onCreate builds
        // everything again.
        com.wellalor.Pereface.Waits.freshProcess();
    }

    /**
     * All messages logged under the tag, in order and joined by newlines, so that a contains check
     * can match any single message.
     */
    private static String log(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.joining("\n"));
    }

    @Test
    public void startBuildsTheAnalystChainLoggerAndPetsFolder() {
        AnyfaceApplication app = (AnyfaceApplication) RuntimeEnvironment.getApplication();
        assertNotNull(app.getAnalyst());
        assertNotNull(AppLogger.getInstance());
        assertTrue(new File(PathUtils.getAnimalPetsDir(app)).isDirectory());
        // Only the captured log shows that these services were initialised, so the check is a
        // substring of their messages.
        assertTrue(log("OneSignal").contains("init"));
        assertTrue(log("AppsFlyer").contains("start"));
    }

    @Test
    public void aFinishedTrialPurchaseReachesEveryAnalystAndEventsReachMetricaAndTheLog() {
        AnyfaceApplication app = (AnyfaceApplication) RuntimeEnvironment.getApplication();
        // The analyst prints its events to standard output, so the stream is swapped for a buffer
        // and restored in finally even when a call throws.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            // The events below are only expected to reach the sinks once the analyst is enabled.
            app.getAnalyst().setEnabled(true);
            app.getAnalyst().logEvent("catalog_open");
            Product trial = new Product("anyface_subscription_year", true, Product.ProductType.SUBSCRIPTION, "GPA.1",
                    "token", 29.99f, "$29.99", "Year", "Year", "USD", 0L, new BillingPeriod(0, 0, 3), null, null, null,
                    Product.LegalityState.LEGAL, "P1Y", 0, Collections.emptyList());
            // The no-op callback means only the analytics side of finishing a purchase is
            // exercised.
            new PurchaseManager(app, () -> { }).logFinish(trial, "test", null);
        } finally {
            System.setOut(out);
        }

        assertTrue(log("AppMetrica").contains("event catalog_open"));
        // Confirms that the same event also reached the printing sink captured above.
        assertTrue(printed.toString().contains("Analyst event = [catalog_open]"));
        // The trial product's id and its order id must both be carried into the event parameters.
        assertTrue(log("AppsFlyer").contains("event g_sub_trial {af_content_id=anyface_subscription_year, order_id=GPA.1}"));
        String facebook = log("FacebookAppEvents");
        assertTrue(facebook.contains("purchase 0 USD"));
        assertTrue(facebook.contains("event fb_mobile_add_to_cart"));
        assertTrue(facebook.contains("event StartTrial"));
        assertTrue(log("AppMetrica").contains("event purchase_completed"));
    }

    @Test
    public void purchaseEventsLoggedByHandAreRefusedAndNonTrialPurchasesSkipFacebook() {
        AnyfaceApplication app = (AnyfaceApplication) RuntimeEnvironment.getApplication();
        try {
            // A hand-logged purchase event must throw, because purchase events are expected to
            // come from logPurchase.
            app.getAnalyst().logEvent("purchase_completed");
            fail();
        } catch (IllegalStateException expected) {
        }
        Map<String, String> params = new HashMap<>();
        params.put("current_product_id", "anyface_subscription_quarter");
        // Only a product id is given and nothing marks a trial, so this goes down the non-trial
        // path.
        app.getAnalyst().logPurchase(params);
        assertTrue(log("AppsFlyer").contains("event g_sub_wo_trial"));
        List<ShadowLog.LogItem> facebook = ShadowLog.getLogsForTag("FacebookAppEvents");
        // Counts trial-start messages rather than checking for an empty log, because other events
        // may still be logged under that tag.
        assertEquals(0, facebook.stream().filter(item -> item.msg.contains("StartTrial")).count());
    }
}
