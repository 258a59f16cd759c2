package app.speedtest.ui;

import android.view.View;

import c.e.b.a.a.b_2;

import com.alpha.lte4h.activities.SignalStrengthActivity;

/**
 * Shows the signal strength activity's ad view when d() is called and hides it on a(int).
 */
public class SignalStrengthViewToggler extends b_2 {
    public final SignalStrengthActivity activity;

    @Override
    public void d() {
        this.activity.adView.setVisibility(View.VISIBLE);
    }

    @Override
    public void a(int i) {
        this.activity.adView.setVisibility(View.GONE);
    }

    public SignalStrengthViewToggler(SignalStrengthActivity signalStrengthActivity) {
        this.activity = signalStrengthActivity;
    }
}
