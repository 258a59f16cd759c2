package app.speedtest.ui;

import android.view.View;

import c.e.b.a.a.b_2;

import com.alpha.lte4h.activities.MainActivity;

/**
 * Shows the activity's ad view when d() is called and hides it on a(int).
 */
public class MainViewToggler extends b_2 {
    public final MainActivity activity;

    @Override
    public void d() {
        this.activity.adView.setVisibility(View.VISIBLE);
    }

    @Override
    public void a(int i) {
        this.activity.adView.setVisibility(View.GONE);
    }

    public MainViewToggler(MainActivity mainActivity) {
        this.activity = mainActivity;
    }
}
