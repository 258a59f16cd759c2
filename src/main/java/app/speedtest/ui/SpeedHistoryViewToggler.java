package app.speedtest.ui;

import android.view.View;

import com.alpha.lte4h.activities.SpeedHistoryActivity;
import com.google.android.gms.ads.AdListener;

/**
 * Shows the speed history activity's ad view when onAdLoaded() is called and hides it on onAdFailedToLoad(int).
 */
public class SpeedHistoryViewToggler extends AdListener {
    public final SpeedHistoryActivity activity;

    @Override
    public void onAdLoaded() {
        this.activity.adView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAdFailedToLoad(int i) {
        this.activity.adView.setVisibility(View.GONE);
    }

    public SpeedHistoryViewToggler(SpeedHistoryActivity speedHistoryActivity) {
        this.activity = speedHistoryActivity;
    }
}
