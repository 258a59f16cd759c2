package app.speedtest.ui;

import android.view.View;

import com.alpha.lte4h.activities.MainActivity;
import com.google.android.gms.ads.AdListener;

/**
 * Shows the activity's ad view when onAdLoaded() is called and hides it on onAdFailedToLoad(int).
 */
public class MainViewToggler extends AdListener {
    public final MainActivity activity;

    @Override
    public void onAdLoaded() {
        this.activity.adView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAdFailedToLoad(int i) {
        this.activity.adView.setVisibility(View.GONE);
    }

    public MainViewToggler(MainActivity mainActivity) {
        this.activity = mainActivity;
    }
}
