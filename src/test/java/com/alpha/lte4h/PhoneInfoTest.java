/*
 * Drives InfoActivity under Robolectric with a shadowed TelephonyManager and checks which tab
 * pages it builds for each READ_PHONE_STATE outcome, and what rows those pages show. setUp fills
 * the telephony shadow before each test, start builds the activity and drains the main looper, and
 * rows waits for a page's background task to fill its content layout before reading header and
 * value text pairs. Tests that need the permission grant it before start, because the activity
 * chooses between info pages and permission pages while it is set up. The denial and rationale
 * tests leave it ungranted so the request path runs.
 */
package com.alpha.lte4h;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.info.fragment.PermissionFragment;
import app.info.fragment.PhoneInfoFragment;

import com.alpha.lte4h.activities.InfoActivity;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PhoneInfoTest {
    /**
     * The application context is the one whose TelephonyManager the activity sees, so shadow
     * settings made here reach the screen.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Every test starts from a ready SIM on a connected, roaming LTE network; a test that
        // needs other values overrides single fields in its own body, which runs after this.
        TelephonyManager telephony = context.getSystemService(TelephonyManager.class);
        shadowOf(telephony).setSimOperatorName("vodafone");
        shadowOf(telephony).setSimCountryIso("de");
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(telephony).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        shadowOf(telephony).setDataState(TelephonyManager.DATA_CONNECTED);
        shadowOf(telephony).setIsNetworkRoaming(true);
        shadowOf(telephony).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
    }

    /**
     * setup() runs create, start, resume and the first layout; idling the main looper then runs
     * posted work such as fragment transactions, so the pager and tabs exist on return.
     */
    private static InfoActivity start() {
        InfoActivity activity = Robolectric.buildActivity(InfoActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The header and value rows a PhoneInfoFragment shows, once its task has delivered them. */
    private static Map<String, String> rows(Fragment fragment) {
        // The content layout starts empty and gains one row per item once the fragment's task
        // posts its result to the main thread.
        LinearLayout content = fragment.requireView().findViewById(R.id.infoContent);
        // Idles the main looper until at least one row appears or ten seconds of uptime pass; past
        // the deadline the map comes back empty and the size assertions fail instead of hanging.
        // Stopping at the first child relies on the task adding all rows in one posted step.
        for (long end = SystemClock.uptimeMillis() + 10000; content.getChildCount() == 0 && SystemClock.uptimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // LinkedHashMap keeps rows in screen order; a repeated header would overwrite the earlier
        // value and show up as a smaller size.
        Map<String, String> rows = new LinkedHashMap<>();
        for (int i = 0; i < content.getChildCount(); i++) {
            // Each child is a row view holding a header TextView and an info TextView.
            ViewGroup row = (ViewGroup) content.getChildAt(i);
            rows.put(((TextView) row.findViewById(R.id.header)).getText().toString(), ((TextView) row.findViewById(R.id.info)).getText().toString());
        }
        return rows;
    }

    @Test
    public void grantedShowsSimAndPhoneTabs() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        InfoActivity activity = start();
        // With the permission granted there are exactly two tabs, SIM first and Phone second.
        assertEquals(2, activity.tabLayout.getTabCount());
        assertEquals("SIM", activity.tabLayout.getTabAt(0).getText().toString());
        assertEquals("Phone", activity.tabLayout.getTabAt(1).getText().toString());

        Map<String, String> sim = rows(activity.pagerAdapter.getItem(0));
        // The lower-case operator name set in setUp comes back with a capital first letter, and
        // the country ISO comes back upper-cased, so the page formats raw values.
        assertEquals("Vodafone", sim.get("Operator name :"));
        // No serial number is set on the shadow, so the page shows its fallback text.
        assertEquals("Not available", sim.get("SIM serial number :"));
        assertEquals("DE", sim.get("SIM country ISO :"));
        assertEquals("Ready", sim.get("SIM status :"));
        assertEquals("LTE 4G", sim.get("Network type :"));
        assertEquals("Connected", sim.get("Mobile data :"));
        assertEquals("Yes", sim.get("Roaming :"));
        // Eight rows: the seven checked here plus one this test does not inspect.
        assertEquals(8, sim.size());

        // Moving to page 1 lets the pager build the Phone fragment's view; idling runs that work
        // before rows reads the view.
        activity.viewPager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        Map<String, String> phone = rows(activity.pagerAdapter.getItem(1));
        assertEquals("GSM", phone.get("Phone type :"));
        assertEquals("Not available", phone.get("IMEI number :"));
        // The SDK version row reports the API level Robolectric runs this test at, so changing the
        // configured SDK changes this expectation.
        assertEquals("35", phone.get("SDK version :"));
        // Density and RAM depend on the emulated device, so only their format is checked; RAM must
        // be a decimal number followed by MB or GB.
        assertTrue(phone.get("Density :").endsWith(" dpi"));
        assertTrue(phone.get("RAM :").matches("[0-9.]+ (MB|GB)"));
        // The IP address value varies between machines, so only the row's presence is checked.
        assertTrue(phone.containsKey("IP address :"));
    }

    @Test
    public void simRowsFallBackToUnknown() {
        // Overrides setUp: an empty operator name, an unknown SIM state, an NR network type and an
        // unknown data state must each show as "Unknown".
        TelephonyManager telephony = context.getSystemService(TelephonyManager.class);
        shadowOf(telephony).setSimOperatorName("");
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_UNKNOWN);
        shadowOf(telephony).setNetworkType(TelephonyManager.NETWORK_TYPE_NR);
        shadowOf(telephony).setDataState(TelephonyManager.DATA_UNKNOWN);
        // Granted before start so that the info pages, not the permission pages, are built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Map<String, String> sim = rows(start().pagerAdapter.getItem(0));
        for (String row : new String[] {"Operator name :", "SIM status :", "Network type :", "Mobile data :"}) {
            // The row name is the assertion message, so a failure names the row that did not fall
            // back.
            assertEquals(row, "Unknown", sim.get(row));
        }
    }

    @Test
    public void withoutPermissionItIsRequestedAndAGrantLoadsTheTabs() {
        // Without the grant the activity requests READ_PHONE_STATE itself during setup, with
        // request code 11.
        InfoActivity activity = start();
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(11, shadowOf(activity).getLastRequestedPermission().requestCode);
        // The application shadow is granted before the callback is delivered, so the permission
        // state and the reported result agree.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        activity.onRequestPermissionsResult(11, new String[] {Manifest.permission.READ_PHONE_STATE}, new int[] {PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        // After the grant the adapter holds info fragments in place of permission pages, still two
        // of them.
        assertEquals(2, activity.pagerAdapter.getCount());
        assertTrue(activity.pagerAdapter.getItem(0) instanceof PhoneInfoFragment);
        assertEquals(2, activity.tabLayout.getTabCount());
    }

    @Test
    public void aDenialShowsThePermissionPagesWithoutAskingAgain() {
        InfoActivity activity = start();
        // The request made during setup is kept so the test can show that a denial does not issue
        // a new one.
        Object request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(11, new String[] {Manifest.permission.READ_PHONE_STATE}, new int[] {PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        // The same object means no further permission request was made after the denial.
        assertSame(request, shadowOf(activity).getLastRequestedPermission());
        // After a denial the tabs hold permission pages; page 1 is checked here.
        assertTrue(activity.pagerAdapter.getItem(1) instanceof PermissionFragment);
        assertEquals(2, activity.tabLayout.getTabCount());
    }

    @Test
    public void rationalePagesAskAndAGrantRestartsTheScreen() {
        // With the rationale flag set the activity builds permission pages at setup, and the
        // request comes from a page's button.
        shadowOf(context.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, true);
        InfoActivity activity = start();
        assertEquals(2, activity.tabLayout.getTabCount());
        PermissionFragment page = (PermissionFragment) activity.pagerAdapter.getItem(0);
        page.permissionButton.performClick();
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // The result goes to the fragment, not the activity; on a grant the fragment starts
        // InfoActivity again.
        page.onRequestPermissionsResult(11, new String[] {Manifest.permission.READ_PHONE_STATE}, new int[] {PackageManager.PERMISSION_GRANTED});
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(InfoActivity.class.getName(), restart.getComponent().getClassName());
        // NEW_TASK together with CLEAR_TASK starts the screen in a fresh task that replaces the
        // current one, so the new instance is set up with the permission granted.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());
    }

    @Test
    public void refreshReloadsAndUpAndBackClose() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        InfoActivity activity = start();
        // Keeps the current adapter so the refresh can be shown to replace it.
        InfoActivity.SectionsPagerAdapter before = activity.pagerAdapter;
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        // Refresh builds a new adapter instead of reloading the old one, still with two pages.
        assertNotSame(before, activity.pagerAdapter);
        assertEquals(2, activity.pagerAdapter.getCount());
        // The home (up) item finishes the activity; a second activity then checks that back press
        // does the same.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
        activity = start();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
