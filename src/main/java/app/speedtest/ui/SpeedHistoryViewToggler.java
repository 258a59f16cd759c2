package app.speedtest.ui;

import android.view.View;

import c.e.b.a.a.b_2;

import com.alpha.lte4h.activities.SpeedHistoryActivity;

/**
 * Shows the speed history activity's ad view when d() is called and hides it on a(int).
 */
public class SpeedHistoryViewToggler extends b_2 {
    public final SpeedHistoryActivity activity;

    @Override
    public void d() {
        this.activity.adView.setVisibility(View.VISIBLE);
    }

    @Override
    public void a(int i) {
        this.activity.adView.setVisibility(View.GONE);
    }

    public SpeedHistoryViewToggler(SpeedHistoryActivity speedHistoryActivity) {
        this.activity = speedHistoryActivity;
    }
}
