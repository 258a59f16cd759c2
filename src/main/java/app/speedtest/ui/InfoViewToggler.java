package app.speedtest.ui;

import android.view.View;

import com.alpha.lte4h.activities.InfoActivity;
import com.google.android.gms.ads.AdListener;

/**
 * Shows the activity's ad view when onAdLoaded() is called and hides it on onAdFailedToLoad(int).
 */
public class InfoViewToggler extends AdListener {
    public final InfoActivity activity;

    @Override
    public void onAdLoaded() {
        this.activity.adView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAdFailedToLoad(int i) {
        this.activity.adView.setVisibility(View.GONE);
    }

    public InfoViewToggler(InfoActivity infoActivity) {
        this.activity = infoActivity;
    }
}
