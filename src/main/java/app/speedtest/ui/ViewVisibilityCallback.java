package app.speedtest.ui;

import android.view.View;

import c.e.b.a.a.b_2;

import com.alpha.lte4h.activities.SpeedTestActivity;

/**
 * Hides adView when a(int) is called with an error code, and shows it when d() is called.
 */
public class ViewVisibilityCallback extends b_2 {
    public final SpeedTestActivity activity;

    public ViewVisibilityCallback(SpeedTestActivity activity2) {
        this.activity = activity2;
    }

    @Override
    public void a(int error) {
        this.activity.adView.setVisibility(View.GONE);
    }

    @Override
    public void d() {
        this.activity.adView.setVisibility(View.VISIBLE);
    }
}
