/*
 * Robolectric tests of the main screen: its cards, drawer and options menu, and the dialogs chosen
 * by the open count stored in default preferences. launch writes that count before MainActivity is
 * built, so each test picks which launch branch runs. The tests then check the count left behind
 * and the intents the screen started, read one at a time from the shadow's queue. Helper searches
 * walk the decor view for a Snackbar or TapTargetView, and the last test checks that HelpActivity
 * and AboutActivity close on Back and Up.
 */
package com.alpha.lte4h;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.alpha.lte4h.activities.AboutActivity;
import com.alpha.lte4h.activities.HelpActivity;
import com.alpha.lte4h.activities.InfoActivity;
import com.alpha.lte4h.activities.MainActivity;
import com.alpha.lte4h.activities.SignalStrengthActivity;
import com.alpha.lte4h.activities.SpeedTestActivity;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private static final String PLAY_LINK = "https://play.google.com/store/apps/details?id=com.alpha.lte4h";

    @Before
    public void setUp() {
        MainActivity.shouldShowInterstitial = true;
    }

    /** Starts MainActivity as the launch that reads the given stored open count. */
    private MainActivity launch(int storedOpenCount) {
        // commit writes synchronously, so the count is in place before setup() lets MainActivity
        // read it; the key is the same resource string z.e writes.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(context.getString(R.string.key_open_state), storedOpenCount).commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private int storedOpenCount() {
        // Reads back the count the launch left behind, or 0 when none is stored.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(context.getString(R.string.key_open_state), 0);
    }

    private static Intent nextStarted(MainActivity activity) {
        // Pops the next recorded start, so consecutive calls return successive intents and then
        // null once none are left.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void assertOpensPlayLink(Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(PLAY_LINK, intent.getDataString());
    }

    @Test
    public void startsWithFiveCardsAndTheDrawer() {
        MainActivity activity = launch(3);
        for (View card : new View[] {activity.cardNetwork, activity.cardBattery, activity.cardNotification, activity.cardUsage, activity.cardWifi}) {
            // isShown is true only when the card and all of its ancestors are visible and
            // attached.
            assertTrue(card.isShown());
        }
        assertEquals("Phone information (4G LTE only)", ((TextView) activity.cardNetwork.getChildAt(0)).getText().toString());
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // Seven items are expected, hidden ones included, and the ad-removal item must be visible.
        assertEquals(7, nav.getMenu().size());
        assertEquals("Phone info", nav.getMenu().findItem(R.id.nav_Phone).getTitle().toString());
        assertTrue(nav.getMenu().findItem(R.id.nav_ad_rem).isVisible());
    }

    @Test
    public void cardsOpenTheirSettingsScreens() {
        MainActivity activity = launch(3);
        String[][] cards = {{"RadioInfo"}, {"BatteryInfo"}, {"Settings$NotificationStationActivity"}, {"UsageStatsActivity"}, {"WifiInfo"}};
        View[] views = {activity.cardNetwork, activity.cardBattery, activity.cardNotification, activity.cardUsage, activity.cardWifi};
        for (int i = 0; i < views.length; i++) {
            // Reset before each click, so the assertion below proves that the click itself set the
            // flag back to true.
            MainActivity.shouldShowInterstitial = false;
            views[i].performClick();
            Intent intent = nextStarted(activity);
            assertEquals(Intent.ACTION_MAIN, intent.getAction());
            // Each card must start ACTION_MAIN at com.android.settings plus its suffix from cards;
            // the last card, for example, gives com.android.settings.WifiInfo.
            assertEquals(new ComponentName("com.android.settings", "com.android.settings." + cards[i][0]), intent.getComponent());
            assertTrue("a card sets the interstitial flag", MainActivity.shouldShowInterstitial);
        }
    }

    @Test
    public void wifiCardFallsBackThroughItsClassNames() {
        MainActivity activity = launch(3);
        // With activity checking on, startActivity throws for intents that resolve to nothing, so
        // only the WifiStatusTest entry registered below can open.
        shadowOf(activity.getApplication()).checkActivities(true);
        ResolveInfo statusTest = new ResolveInfo();
        statusTest.activityInfo = new ActivityInfo();
        statusTest.activityInfo.packageName = "com.android.settings";
        statusTest.activityInfo.name = "com.android.settings.wifi.WifiStatusTest";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).setClassName("com.android.settings", statusTest.activityInfo.name), statusTest);
        activity.cardWifi.performClick();
        assertEquals("com.android.settings.wifi.WifiStatusTest", nextStarted(activity).getComponent().getClassName());
        // Only one start is recorded, so the attempts that failed leave nothing in the queue.
        assertNull(nextStarted(activity));
    }

    @Test
    public void wifiCardShowsTheSnackbarWhenNoScreenOpens() {
        MainActivity activity = launch(3);
        shadowOf(activity.getApplication()).checkActivities(true);
        activity.cardWifi.performClick();
        // Idling runs posted work so that the snackbar is in the view tree before the search.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(nextStarted(activity));
        View snackbar = findSnackbar((ViewGroup) activity.getWindow().getDecorView());
        assertNotNull(snackbar);
        TextView message = snackbar.findViewById(com.google.android.material.R.id.snackbar_text);
        TextView action = snackbar.findViewById(com.google.android.material.R.id.snackbar_action);
        assertEquals(context.getString(R.string.manufacturer_restricted_to_open), message.getText().toString());
        assertEquals("OK", action.getText().toString());
        // The action button must read OK and use colorAccent.
        assertEquals(context.getColor(R.color.colorAccent), action.getCurrentTextColor());
    }

    private static View findSnackbar(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // Depth-first search that returns the first SnackbarLayout; a subtree that matches is
            // searched a second time to return its result.
            if (child instanceof Snackbar.SnackbarLayout) return child;
            if (child instanceof ViewGroup && findSnackbar((ViewGroup) child) != null) return findSnackbar((ViewGroup) child);
        }
        return null;
    }

    /** Picks the drawer item on a fresh screen; returns the drawer's last state change. */
    private int pickDrawerItem(MainActivity activity, int itemId) {
        // Stays -1 if the drawer reports no state change after the pick.
        int[] drawerState = {-1};
        // Opened without animation and idled before the listener is added, so the opening's own
        // state changes are not recorded.
        activity.drawerLayout.openDrawer(GravityCompat.START, false);
        shadowOf(Looper.getMainLooper()).idle();
        activity.drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {
                drawerState[0] = newState;
            }
        });
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(itemId, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // Only the last state is kept; STATE_SETTLING means a close has begun.
        return drawerState[0];
    }

    @Test
    public void drawerItemsOpenTheirScreensAndCloseTheDrawer() {
        Object[][] items = {{R.id.nav_Phone, InfoActivity.class, false}, {R.id.nav_dbm_meter, SignalStrengthActivity.class, false},
                {R.id.nav_speed_test, SpeedTestActivity.class, false}, {R.id.nav_about, AboutActivity.class, true}};
        for (Object[] item : items) {
            MainActivity activity = launch(3);
            // Set after launch so that item[2] reflects only the picked item: false for the three
            // feature screens, true for About.
            MainActivity.shouldShowInterstitial = true;
            assertEquals("the drawer starts closing", DrawerLayout.STATE_SETTLING, pickDrawerItem(activity, (Integer) item[0]));
            assertEquals(((Class<?>) item[1]).getName(), nextStarted(activity).getComponent().getClassName());
            assertEquals(item[2], MainActivity.shouldShowInterstitial);
        }
        MainActivity activity = launch(3);
        assertEquals(DrawerLayout.STATE_SETTLING, pickDrawerItem(activity, R.id.nav_rate));
        assertOpensPlayLink(nextStarted(activity));
    }

    @Test
    public void optionsMenuOpensHelpAboutRateAndShare() {
        MainActivity activity = launch(3);
        shadowOf(activity).clickMenuItem(R.id.nav_help);
        assertEquals(HelpActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.nav_about);
        assertEquals(AboutActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.nav_rate);
        assertOpensPlayLink(nextStarted(activity));
        shadowOf(activity).clickMenuItem(R.id.nav_share);
        Intent chooser = nextStarted(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real share intent in EXTRA_INTENT; its text must end with a colon,
        // a space and PLAY_LINK.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(": " + PLAY_LINK));
    }

    @Test
    public void firstLaunchStoresOneAndShowsNoDialog() {
        launch(0);
        // A stored 0 must become 1, with no dialog shown.
        assertEquals(1, storedOpenCount());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void launchReadingTwoShowsTheCrossPromotion() {
        MainActivity activity = launch(2);
        // Trace: a stored 2 becomes 3 and a dialog is showing.
        assertEquals(3, storedOpenCount());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // okay must start a store details page and dismiss the dialog; on a second launch, cancel
        // must only dismiss it.
        dialog.findViewById(R.id.okay).performClick();
        assertTrue(nextStarted(activity).getDataString().startsWith("https://play.google.com/store/apps/details?id="));
        assertFalse(dialog.isShowing());

        activity = launch(2);
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.cancel).performClick();
        assertFalse(dialog.isShowing());
        assertNull(nextStarted(activity));
    }

    @Test
    public void launchReadingFiveShowsTheRateDialogOnce() {
        MainActivity activity = launch(5);
        // A stored 5 must become -1 once the rate dialog shows.
        assertEquals(-1, storedOpenCount());
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.do_u_like_app), shadowOf(rate).getTitle().toString());
        // Idling lets the click's posted dialog work finish before the started intent is read.
        rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertOpensPlayLink(nextStarted(activity));

        launch(-1);
        assertEquals(-1, storedOpenCount());
        // A stored -1 must stay -1 and show no new alert, so the latest alert is still the earlier
        // instance.
        assertEquals("no dialog after -1", rate, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void notReallyAsksForFeedbackByEmail() {
        MainActivity activity = launch(5);
        // Negative on the rate dialog must open a second alert asking for feedback.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog feedback = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.would_u_mind_some_feedback), shadowOf(feedback).getMessage().toString());
        feedback.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = nextStarted(activity);
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // Positive on that alert must start a chooser wrapping an ACTION_SENDTO mailto: intent
        // whose text carries the app version line.
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto:", email.getDataString());
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("App Version: 2.1.1"));

        activity = launch(5);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        feedback = ShadowAlertDialog.getLatestAlertDialog();
        // Negative on the feedback alert must dismiss it and start nothing.
        feedback.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(feedback.isShowing());
        assertNull(nextStarted(activity));
    }

    @Test
    public void firstLaunchTapTargetOpensHelp() {
        MainActivity activity = launch(0);
        // Advances the main looper's clock by three seconds, so posts delayed by up to that long
        // run before the search.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        TapTargetView target = findTapTarget((ViewGroup) activity.getWindow().getDecorView());
        assertNotNull(target);
        View help = activity.findViewById(R.id.nav_help);
        int[] location = new int[2];
        help.getLocationOnScreen(location);
        // Center of the help menu item's view in screen coordinates, where both touch events are
        // sent.
        float x = location[0] + help.getWidth() / 2f;
        float y = location[1] + help.getHeight() / 2f;
        // A down followed by an up at the same point inside the tap target must open HelpActivity.
        target.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        target.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(HelpActivity.class.getName(), nextStarted(activity).getComponent().getClassName());

        assertNull("no tap target after the first launch", findTapTarget((ViewGroup) launch(1).getWindow().getDecorView()));
    }

    private static TapTargetView findTapTarget(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TapTargetView) return (TapTargetView) child;
            // Same depth-first search as findSnackbar, but for TapTargetView.
            if (child instanceof ViewGroup && findTapTarget((ViewGroup) child) != null) return findTapTarget((ViewGroup) child);
        }
        return null;
    }

    @Test
    public void helpAndAboutShowTheirScreensAndClose() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        // The help layout's root must be a ViewGroup whose first child is the TextView showing
        // help_text.
        ViewGroup helpText = (ViewGroup) ((ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(context.getString(R.string.help_text), ((TextView) helpText.getChildAt(0)).getText().toString());
        help.onBackPressed();
        assertTrue(help.isFinishing());
        // A fresh HelpActivity is used for Up, because the first one is already finishing from
        // Back.
        help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        shadowOf(help).clickMenuItem(android.R.id.home);
        assertTrue(help.isFinishing());

        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // About's content root must itself be the TextView showing about_text; one instance is
        // closed by Up and a fresh one by Back.
        assertEquals(context.getString(R.string.about_text), ((TextView) ((ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0)).getText().toString());
        shadowOf(about).clickMenuItem(android.R.id.home);
        assertTrue(about.isFinishing());
        about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.onBackPressed();
        assertTrue(about.isFinishing());
    }
}
