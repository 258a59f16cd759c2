/*
 * Robolectric tests of ads and the ad-removal purchase across the app's screens. Each test starts
 * with the BillingStore reset, the interstitial flag set and the speed test address moved to a
 * local port. It then drives activities through start, startMain and buyAdRemoval. Interstitial
 * attempts are counted from "Ads" log entries, and billing errors from the listener startMain
 * installs, so the assertions check counts and codes rather than ads on screen.
 */
package com.alpha.lte4h;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import b.q.z;

import c.c.a.a.a.BillingStore;
import c.c.a.a.a.c_2;
import c.c.a.a.a.g;

import com.alpha.lte4h.activities.HelpActivity;
import com.alpha.lte4h.activities.InfoActivity;
import com.alpha.lte4h.activities.MainActivity;
import com.alpha.lte4h.activities.SignalStrengthActivity;
import com.alpha.lte4h.activities.SpeedHistoryActivity;
import com.alpha.lte4h.activities.SpeedTestActivity;
import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AdsAndPurchaseTest {
    private static final String NOT_LOADED = "The interstitial has not loaded.";
    /**
     * Holds the error codes passed to startMain's listener, in order. JUnit makes a new test
     * object for each method, so codes never carry over between tests.
     */
    private final List<Integer> billingErrors = new ArrayList<>();

    @Before
    public void setUp() {
        BillingStore.get().reset();
        MainActivity.shouldShowInterstitial = true;
        // SpeedWorker.run reads this property, so any worker these screens start fetches from this
        // local address instead of DEFAULT_URL. If that fetch fails it only logs, and ready stays
        // false.
        System.setProperty("speedtest.url", "http://localhost:9");
    }

    private static <T extends Activity> T start(Class<T> type) {
        // setup() runs the whole launch lifecycle; idling the main looper afterwards runs work the
        // activity posted before the caller asserts.
        ActivityController<T> controller = Robolectric.buildActivity(type).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private static int interstitialsShown() {
        // Counts only entries equal to NOT_LOADED; any other "Ads" entry is ignored here, though
        // withAdsRemovedNoScreenLoadsAds still rejects it.
        return (int) ShadowLog.getLogsForTag("Ads").stream().filter(log -> log.msg.equals(NOT_LOADED)).count();
    }

    /** MainActivity with a handler that records billing errors before handing them on. */
    private MainActivity startMain() {
        MainActivity activity = start(MainActivity.class);
        // The listener is replaced after setup, so callbacks fired during startup are not
        // recorded. Each method forwards to the activity method with the same signature, and the
        // error callback records its code first.
        activity.billingHelper.g = new c_2.c_3() {
            public void a(String productId, g details) { activity.a(productId, details); }
            public void f() { activity.f(); }
            public void a(int errorCode, Throwable error) { billingErrors.add(errorCode); activity.a(errorCode, error); }
            public void d() { activity.d(); }
        };
        return activity;
    }

    private static void buyAdRemoval(MainActivity activity) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_ad_rem, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eachScreenHidesItsBannerWhenNoAdLoads() {
        MainActivity main = start(MainActivity.class);
        View[] banners = {main.adView, start(InfoActivity.class).adView, start(SignalStrengthActivity.class).adView,
                start(SpeedTestActivity.class).adView, start(SpeedHistoryActivity.class).adView};
        for (View banner : banners) {
            assertEquals(View.GONE, banner.getVisibility());
        }
        new app.speedtest.ui.MainViewToggler(main).onAdLoaded();
        assertEquals(View.VISIBLE, main.adView.getVisibility());
    }

    @Test
    public void interstitialsShowOnStartBackAndUpWhileAdsAreOn() {
        start(MainActivity.class);
        // Expected counts rise by one per step: 1 after MainActivity starts, 2 after Back from
        // HelpActivity and 3 after Up from SignalStrengthActivity.
        assertEquals("MainActivity.onStart", 1, interstitialsShown());
        start(HelpActivity.class).onBackPressed();
        assertEquals(2, interstitialsShown());
        shadowOf(start(SignalStrengthActivity.class)).clickMenuItem(android.R.id.home);
        assertEquals(3, interstitialsShown());

        // Clearing the static flag by hand must keep the count at 3 on the next MainActivity
        // start.
        MainActivity.shouldShowInterstitial = false;
        start(MainActivity.class);
        assertEquals("cleared by a drawer screen", 3, interstitialsShown());
    }

    @Test
    public void withAdsRemovedNoScreenLoadsAds() {
        z.a(RuntimeEnvironment.getApplication(), true);
        start(HelpActivity.class).onBackPressed();
        start(InfoActivity.class).onBackPressed();
        SignalStrengthActivity signal = start(SignalStrengthActivity.class);
        signal.onBackPressed();
        SpeedTestActivity speed = start(SpeedTestActivity.class);
        speed.onBackPressed();
        // Banners must be null, not just hidden, so with ads removed these screens are expected
        // never to create one.
        assertNull(signal.adView);
        assertNull(speed.adView);
        assertNull(start(SpeedHistoryActivity.class).adView);
        assertEquals(0, interstitialsShown());
        assertTrue(ShadowLog.getLogsForTag("Ads").isEmpty());
    }

    @Test
    public void unpaidPurchaseReportsTheErrorAndKeepsAds() {
        MainActivity activity = startMain();
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
        assertTrue(activity.billingHelper.d());
        buyAdRemoval(activity);
        // With the store reset in setUp the product is not owned, so exactly one error, code 101,
        // must reach the listener.
        assertEquals(List.of(101), billingErrors);
        assertFalse(z.a(activity));
        assertTrue(((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_ad_rem).isVisible());
    }

    @Test
    public void ownedProductRemovesAdsEverywhere() throws Exception {
        BillingStore.get().markOwned(RuntimeEnvironment.getApplication().getPackageName(), RuntimeEnvironment.getApplication().getString(R.string.billProductID));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        MainActivity activity = controller.get();
        buyAdRemoval(activity);
        assertTrue(z.a(activity));
        assertEquals(activity.getString(R.string.no_more_ads_text), ShadowToast.getTextOfLatestToast());
        MainActivity recreated = controller.get();
        assertFalse(((NavigationView) recreated.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_ad_rem).isVisible());
        assertNull(recreated.adView);
        assertNull(start(InfoActivity.class).adView);

        // Once the store forgets the purchase, a new MainActivity must still have productId in
        // billingHelper.e.b and no banner, so the ad-free state outlives the store.
        BillingStore.get().reset();
        MainActivity next = start(MainActivity.class);
        assertTrue("the cache keeps the purchase", next.billingHelper.e.b.containsKey(next.productId));
        assertNull(next.adView);
    }

    @Test
    public void purchaseResultsAreCheckedBeforeAnythingIsRecorded() {
        MainActivity activity = startMain();
        String payloadKey = activity.billingHelper.b() + ".purchase.last.v2_6";

        activity.onActivityResult(32459, Activity.RESULT_OK, null);
        assertTrue(billingErrors.isEmpty());

        activity.billingHelper.a("inapp:remove_ads:1");
        activity.onActivityResult(32459, Activity.RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1));
        assertEquals(List.of(1), billingErrors);

        // An OK result carrying code 0, remove_ads purchase JSON and a signature extra must be
        // rejected with error 102, appended after the earlier 1.
        activity.onActivityResult(32459, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"remove_ads\",\"packageName\":\"com.alpha.lte4h\"}")
                .putExtra("INAPP_DATA_SIGNATURE", "c2lnbmF0dXJl"));
        assertEquals(List.of(1, 102), billingErrors);
        // After the rejection nothing may be recorded: e.b stays empty, ads_removed stays false
        // and looking up payloadKey with a null default returns null.
        assertTrue(activity.billingHelper.e.b.isEmpty());
        assertFalse(z.a(activity));
        assertNull(activity.billingHelper.a(payloadKey, (String) null));
    }
}
