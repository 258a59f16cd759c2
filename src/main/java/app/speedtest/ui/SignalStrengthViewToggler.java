package app.speedtest.ui;

import android.view.View;

import com.alpha.lte4h.activities.SignalStrengthActivity;
import com.google.android.gms.ads.AdListener;

/**
 * Shows the signal strength activity's ad view when onAdLoaded() is called and hides it on onAdFailedToLoad(int).
 */
public class SignalStrengthViewToggler extends AdListener {
    public final SignalStrengthActivity activity;

    @Override
    public void onAdLoaded() {
        this.activity.adView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAdFailedToLoad(int i) {
        this.activity.adView.setVisibility(View.GONE);
    }

    public SignalStrengthViewToggler(SignalStrengthActivity signalStrengthActivity) {
        this.activity = signalStrengthActivity;
    }
}
