/*
 * Drives a signal meter from a background thread: after a short delay it gives the thread a
 * Looper, registers a signal strength listener on it and loops there. Each callback turns the
 * radio's reading into a dBm-style value, maps it to a needle angle through the activity's
 * dbmThresholds and barSteps, and posts the animation and text updates to the UI thread. The
 * activity's static lastReading and currentReading carry the needle angle from one reading to the
 * next. Setting the activity's isClosed ends the loop after the next reading.
 */
package app.speedtest.ui;

import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.alpha.lte4h.R;
import com.alpha.lte4h.activities.SignalStrengthActivity;

import java.lang.reflect.Method;

public class SignalStrengthUpdater implements Runnable {
    public final SignalStrengthActivity activity;
    /**
     * Needle image looked up once in the constructor and rotated on every reading.
     */
    public ImageView barImage = null;
    /**
     * Replaced with a new animation for each reading, built on the UI thread.
     */
    public RotateAnimation needleAnimation = null;

    public SignalStrengthUpdater(SignalStrengthActivity activity) {
        this.activity = activity;
        this.barImage = activity.findViewById(R.id.barImageView);
    }

    public void run() {
        try {
            // Waits 750 ms before registering; an interrupt only cuts the wait short.
            Thread.sleep(750);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // When the activity is offline no listener is registered and run returns right after the
        // delay.
        if (!this.activity.offline) {
            // The listener created below binds its callbacks to this thread's Looper, so prepare
            // must come first; a second prepare on the same thread would throw.
            Looper.prepare();
            this.activity.telephonyManager.listen(new PhoneStateListener() {
                public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                    int signalValue;
                    double dBm;
                    double offset;
                    double pixel;
                    super.onSignalStrengthsChanged(signalStrength);
                    SignalStrengthActivity signalStrengthActivity = SignalStrengthUpdater.this.activity;
                    // GSM-family path, which also covers LTE: an LTE figure is tried first, then
                    // GSM values.
                    if (signalStrength.isGsm()) {
                        if (signalStrengthActivity.telephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_LTE) {
                            try {
                                // Looked up by reflection; any failure, including a missing
                                // method, counts as 0 and leads to the GSM fallback.
                                Method method = SignalStrength.class.getMethod("getLteLevel");
                                signalValue = ((Integer) method.invoke(signalStrength)).intValue();
                            } catch (Throwable ignored) {
                                signalValue = 0;
                            }
                        } else {
                            signalValue = 0;
                        }
                        // A level of 0, whether reported or from a non-LTE network or failed
                        // lookup, means the GSM signal is used instead.
                        if (signalValue == 0) {
                            int rsSignal = signalStrength.getGsmSignalStrength();
                            // 99 is the unknown value on the GSM 0-31 scale, treated here like no
                            // reading.
                            if (rsSignal == 99) {
                                rsSignal = 0;
                            }
                            if (rsSignal != 0) {
                                // Converts the 0-31 scale to dBm, e.g. 20 gives 2*20-113 = -73.
                                signalValue = (rsSignal * 2) - 113;
                            } else {
                                try {
                                    // With no usable scale value, asks for dBm directly; a failure
                                    // leaves 0.
                                    Method method2 = SignalStrength.class.getMethod("getGsmDbm");
                                    signalValue = ((Integer) method2.invoke(signalStrength)).intValue();
                                } catch (Throwable ignored) {
                                    signalValue = 0;
                                }
                            }
                        } else {
                            // A nonzero LTE level means an LTE reading exists, so the reported LTE
                            // dBm is used.
                            try {
                                Method method3 = SignalStrength.class.getMethod("getLteDbm");
                                signalValue = ((Integer) method3.invoke(signalStrength)).intValue();
                            } catch (Throwable ignored) {
                                signalValue = 0;
                            }
                        }
                    } else {
                        // CDMA path: -120 from either getter counts as no reading, so the other
                        // value is used; with both present the lower one wins, e.g. -85 and -90
                        // give -90.
                        int cdmaDbm = signalStrength.getCdmaDbm();
                        int ecio = signalStrength.getEvdoDbm();
                        if (cdmaDbm == -120) {
                            signalValue = ecio;
                        } else {
                            if (ecio == -120) {
                                signalValue = cdmaDbm;
                            } else {
                                signalValue = Math.min(cdmaDbm, ecio);
                            }
                        }
                    }
                    SignalStrengthActivity current = SignalStrengthUpdater.this.activity;
                    // Stored on the activity so the UI runnable below reads it for the number and
                    // status text.
                    current.signalIndex = signalValue;
                    double signal = (double) current.signalIndex;
                    // Each threshold band covers 40 degrees of the meter.
                    if (signal <= ((double) current.dbmThresholds[1])) {
                        // The first band takes every value up to thresholds[1], including any
                        // below thresholds[0], with no angle offset.
                        dBm = (double) current.dbmThresholds[0];
                        Double.isNaN(dBm);
                        Double.isNaN(dBm);
                        Double.isNaN(dBm);
                        Double.isNaN(signal);
                        Double.isNaN(dBm);
                        Double.isNaN(signal);
                        double scale = (double) (40.0f / ((float) current.barSteps[0]));
                        Double.isNaN(scale);
                        Double.isNaN(scale);
                        Double.isNaN(scale);
                        Double.isNaN(scale);
                        offset = (double) 0.0f;
                        // pixel comes out negative when signal is above dBm; currentReading uses
                        // its absolute value, so the sign is dropped.
                        pixel = (dBm - signal) * scale;
                    } else if (signal <= ((double) current.dbmThresholds[2])) {
                        // Worked case with example values thresholds[1] = -100, thresholds[2] =
                        // -90 and barSteps[1] = 10: a signal of -95 lands here, scale is 40/10 =
                        // 4, pixel is (-100 - -95)*4 = -20, and the reading becomes 20 + 40 = 60
                        // degrees.
                        dBm = (double) current.dbmThresholds[1];
                        Double.isNaN(dBm);
                        Double.isNaN(dBm);
                        Double.isNaN(dBm);
                        Double.isNaN(signal);
                        Double.isNaN(dBm);
                        Double.isNaN(signal);
                        double scale = (double) (40.0f / ((float) current.barSteps[1]));
                        Double.isNaN(scale);
                        Double.isNaN(scale);
                        Double.isNaN(scale);
                        Double.isNaN(scale);
                        offset = (double) 40.0f;
                        pixel = (dBm - signal) * scale;
                    } else if (signal <= ((double) current.dbmThresholds[3])) {
                        dBm = (double) current.dbmThresholds[2];
                        Double.isNaN(dBm);
                        Double.isNaN(dBm);
                        Double.isNaN(dBm);
                        Double.isNaN(signal);
                        Double.isNaN(dBm);
                        Double.isNaN(signal);
                        double scale = (double) (40.0f / ((float) current.barSteps[2]));
                        Double.isNaN(scale);
                        Double.isNaN(scale);
                        Double.isNaN(scale);
                        Double.isNaN(scale);
                        offset = (double) 80.0f;
                        pixel = (dBm - signal) * scale;
                    } else if (signal <= ((double) current.dbmThresholds[4])) {
                        dBm = (double) current.dbmThresholds[3];
                        Double.isNaN(dBm);
                        Double.isNaN(dBm);
                        Double.isNaN(dBm);
                        Double.isNaN(signal);
                        Double.isNaN(dBm);
                        Double.isNaN(signal);
                        double scale = (double) (40.0f / ((float) current.barSteps[3]));
                        Double.isNaN(scale);
                        Double.isNaN(scale);
                        Double.isNaN(scale);
                        Double.isNaN(scale);
                        offset = (double) 120.0f;
                        pixel = (dBm - signal) * scale;
                    } else if (signal <= ((double) current.dbmThresholds[5])) {
                        dBm = (double) current.dbmThresholds[4];
                        Double.isNaN(dBm);
                        Double.isNaN(dBm);
                        Double.isNaN(dBm);
                        Double.isNaN(signal);
                        Double.isNaN(dBm);
                        Double.isNaN(signal);
                        double scale = (double) (40.0f / ((float) current.barSteps[4]));
                        Double.isNaN(scale);
                        Double.isNaN(scale);
                        Double.isNaN(scale);
                        Double.isNaN(scale);
                        offset = (double) 160.0f;
                        pixel = (dBm - signal) * scale;
                    } else if (!(signal <= ((double) current.dbmThresholds[6]))) {
                        pixel = (double) 0.0f;
                        offset = (double) 0.0f;
                    } else {
                        // Top band, above thresholds[5] up to thresholds[6], starting at 200
                        // degrees.
                        dBm = (double) current.dbmThresholds[5];
                        Double.isNaN(dBm);
                        Double.isNaN(dBm);
                        Double.isNaN(dBm);
                        Double.isNaN(signal);
                        Double.isNaN(dBm);
                        Double.isNaN(signal);
                        double scale = (double) (40.0f / ((float) current.barSteps[5]));
                        Double.isNaN(scale);
                        Double.isNaN(scale);
                        Double.isNaN(scale);
                        Double.isNaN(scale);
                        offset = (double) 200.0f;
                        pixel = (dBm - signal) * scale;
                    }
                    // Band offset plus distance into the band, in degrees for the rotation; static
                    // so the UI runnable and the next reading share it.
                    SignalStrengthActivity.currentReading = ((float) Math.abs(pixel)) + ((float) offset);
                    // View and animation calls must run on the UI thread, not on this Looper
                    // thread.
                    SignalStrengthUpdater.this.activity.runOnUiThread(() -> {
                        // Pivots on the view centre (RELATIVE_TO_SELF at 0.5) from the previous
                        // angle lastReading to the new one.
                        SignalStrengthUpdater.this.needleAnimation = new RotateAnimation(SignalStrengthActivity.lastReading, SignalStrengthActivity.currentReading, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        SignalStrengthUpdater.this.needleAnimation.setInterpolator(new LinearInterpolator());
                        SignalStrengthUpdater.this.needleAnimation.setDuration(350);
                        // Keeps the needle at the end angle after the 350 ms linear turn instead
                        // of letting it snap back.
                        SignalStrengthUpdater.this.needleAnimation.setFillAfter(true);
                        SignalStrengthUpdater.this.barImage.startAnimation(SignalStrengthUpdater.this.needleAnimation);
                        // Shows the stored signal value as a whole number.
                        SignalStrengthUpdater.this.activity.meterTextView.setText(String.format("%d", Integer.valueOf(SignalStrengthUpdater.this.activity.signalIndex)));
                        SignalStrengthActivity uiActivity = SignalStrengthUpdater.this.activity;
                        int signalIndex = uiActivity.signalIndex;
                        int[] thresholds = uiActivity.dbmThresholds;
                        // At or above thresholds[2] is good, from thresholds[1] okay, from
                        // thresholds[0] weak; a value below thresholds[0] leaves the previous
                        // status text unchanged.
                        if (signalIndex >= thresholds[2]) {
                            uiActivity.statusTextView.setText(R.string.good);
                        } else if (signalIndex >= thresholds[1]) {
                            uiActivity.statusTextView.setText(R.string.okay);
                        } else if (signalIndex >= thresholds[0]) {
                            uiActivity.statusTextView.setText(R.string.weak);
                        }
                        // Saved so the next animation starts where this one ends.
                        SignalStrengthActivity.lastReading = SignalStrengthActivity.currentReading;
                    });
                    // While isClosed is true the listener is unregistered and the Looper is quit
                    // after this reading, so loop() returns and this thread stops handling callbacks.
                    if (SignalStrengthUpdater.this.activity.isClosed) {
                        signalStrengthActivity.telephonyManager.listen(this, PhoneStateListener.LISTEN_NONE);
                        Looper.myLooper().quit();
                    }
                }
            }, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
            // Blocks this thread handling listener callbacks until the listener quits the Looper
            // on close.
            Looper.loop();
        }
    }
}
