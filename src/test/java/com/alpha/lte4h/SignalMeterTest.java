/*
 * Checks SignalStrengthActivity's meter: which dBm thresholds, dial art and network label it picks
 * for a network type, and how a signal reading maps to the shown dBm text, status string and
 * needle angle. start sets the shadow's network type and operator name before building the
 * activity, which reads them during setup. read waits for the activity's listener to register from
 * another thread, pushes a SignalStrength through the shadow and idles the main looper so the
 * posted UI update runs. The expected angles follow seven thresholds that bound six bands of 40
 * degrees each, with linear interpolation inside a band.
 */
package com.alpha.lte4h;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthTdscdma;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.alpha.lte4h.activities.SignalStrengthActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SignalMeterTest {
    /**
     * The helpers share this shadowed service; the activity reads network type and operator name
     * from the same one.
     */
    private final TelephonyManager telephony = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);

    /**
     * Network type and operator name must be set before setup, because the activity reads them
     * when it builds the meter.
     */
    private SignalStrengthActivity start(int networkType) {
        shadowOf(telephony).setNetworkType(networkType);
        shadowOf(telephony).setNetworkOperatorName("Op");
        SignalStrengthActivity activity = Robolectric.buildActivity(SignalStrengthActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Hands the reading to the meter's listener once its thread has registered it. */
    private void read(SignalStrength reading) {
        // The activity registers its listener from a separate thread, so the test yields until the
        // shadow holds one, for up to ten seconds; a reading set before that would reach no
        // listener.
        for (long end = SystemClock.uptimeMillis() + 10000; shadowOf(telephony).getListener() == null && SystemClock.uptimeMillis() < end; ) {
            Thread.yield();
        }
        assertNotNull("the meter listens", shadowOf(telephony).getListener());
        // The shadow passes the reading to the registered listener, and idling the main looper
        // runs the UI update it posts.
        shadowOf(telephony).setSignalStrength(reading);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A reading in which only the given parts are valid. */
    private static SignalStrength reading(CellSignalStrengthCdma cdma, CellSignalStrengthGsm gsm, CellSignalStrengthLte lte) {
        // Default-constructed parts are invalid, so only the parts passed in carry values the
        // activity can pick.
        return new SignalStrength(cdma, gsm, new CellSignalStrengthWcdma(), new CellSignalStrengthTdscdma(), lte, new CellSignalStrengthNr());
    }

    private static SignalStrength lte(int rsrp) {
        // Only rsrp varies; the shown dBm comes from it, as lteUsesItsScaleArtAndLabel checks with
        // -107.
        return reading(new CellSignalStrengthCdma(), new CellSignalStrengthGsm(), new CellSignalStrengthLte(-60, rsrp, -10, 10, 10, 0));
    }

    private static SignalStrength gsm(int rssi) {
        // A GSM reading with only the RSSI set; bit error rate and timing advance are zero.
        return reading(new CellSignalStrengthCdma(), new CellSignalStrengthGsm(rssi, 0, 0), new CellSignalStrengthLte());
    }

    private static void assertShows(SignalStrengthActivity activity, String dbm, int status, float angle) {
        assertEquals(dbm, activity.meterTextView.getText().toString());
        assertEquals(activity.getString(status), activity.statusTextView.getText().toString());
        // currentReading is a static on the activity holding the needle angle in degrees; the 0.01
        // tolerance covers fractional angles such as 9 * 40 / 11.
        assertEquals(angle, SignalStrengthActivity.currentReading, 0.01f);
    }

    @Test
    public void lteUsesItsScaleArtAndLabel() {
        SignalStrengthActivity activity = start(TelephonyManager.NETWORK_TYPE_LTE);
        // Seven LTE thresholds from -140 to -43 dBm bound six bands 16 or 17 dBm wide.
        assertArrayEquals(new int[] {-140, -123, -107, -91, -75, -59, -43}, activity.dbmThresholds);
        assertEquals(R.drawable.dbm_meter_lte, shadowOf(activity.meterImageView.getDrawable()).getCreatedFromResId());
        // The label joins the operator name and the network generation with a bullet.
        assertEquals("Op \u2022 LTE 4G", activity.networkTextView.getText().toString());
        // -107 dBm is the edge of the third band: two bands of 40 degrees.
        read(lte(-107));
        assertShows(activity, "-107", R.string.good, 80f);
        assertEquals(80f, SignalStrengthActivity.lastReading, 0.01f);
    }

    @Test
    public void otherNetworksUseTheGsmScale() {
        SignalStrengthActivity activity = start(TelephonyManager.NETWORK_TYPE_GSM);
        // A type other than LTE takes this scale, from -113 to -51 dBm, and the GSM dial art.
        assertArrayEquals(new int[] {-113, -102, -92, -82, -71, -61, -51}, activity.dbmThresholds);
        assertEquals(R.drawable.dbm_meter_gsm, shadowOf(activity.meterImageView.getDrawable()).getCreatedFromResId());
        assertEquals("Op \u2022 GSM 2G", activity.networkTextView.getText().toString());
        // -73 dBm lies 9 dBm into the fourth band, whose step is 11 dBm.
        read(gsm(-73));
        assertShows(activity, "-73", R.string.good, 120f + 9 * 40f / 11);
        // -107 lies 6 dBm into the first band (-113 to -102, 11 dBm wide), giving 6 * 40 / 11
        // degrees and the weak status.
        read(gsm(-107));
        assertShows(activity, "-107", R.string.weak, 6 * 40f / 11);
    }

    @Test
    public void cdmaTakesTheLowerOfItsReadings() {
        SignalStrengthActivity activity = start(TelephonyManager.NETWORK_TYPE_CDMA);
        // CDMA dBm is -95 and EVDO dBm is -100; the meter shows the lower, -100.
        read(reading(new CellSignalStrengthCdma(-95, -10, -100, -10, 5), new CellSignalStrengthGsm(), new CellSignalStrengthLte()));
        // On the GSM scale -100 sits 2 dBm into the second band (-102 to -92), whose 10 dBm step
        // makes 4 degrees per dBm: 40 + 8 = 48.
        assertShows(activity, "-100", R.string.okay, 40f + 2 * 4f);
    }

    @Test
    public void noNetworkShowsOffline() {
        // With an unknown network type the activity shows the offline status and leaves the
        // network and dBm texts empty.
        SignalStrengthActivity activity = start(TelephonyManager.NETWORK_TYPE_UNKNOWN);
        assertEquals(activity.getString(R.string.offline), activity.statusTextView.getText().toString());
        assertEquals("", activity.networkTextView.getText().toString());
        assertEquals("", activity.meterTextView.getText().toString());
    }
}
