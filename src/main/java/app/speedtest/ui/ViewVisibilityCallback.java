package app.speedtest.ui;

import android.view.View;

import com.alpha.lte4h.activities.SpeedTestActivity;
import com.google.android.gms.ads.AdListener;

/**
 * Hides adView when onAdFailedToLoad(int) is called with an error code, and shows it when onAdLoaded() is called.
 */
public class ViewVisibilityCallback extends AdListener {
    public final SpeedTestActivity activity;

    public ViewVisibilityCallback(SpeedTestActivity activity2) {
        this.activity = activity2;
    }

    @Override
    public void onAdFailedToLoad(int error) {
        this.activity.adView.setVisibility(View.GONE);
    }

    @Override
    public void onAdLoaded() {
        this.activity.adView.setVisibility(View.VISIBLE);
    }
}
