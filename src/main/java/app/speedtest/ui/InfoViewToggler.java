package app.speedtest.ui;

import android.view.View;

import c.e.b.a.a.b_2;

import com.alpha.lte4h.activities.InfoActivity;

/**
 * Shows the activity's ad view when d() is called and hides it on a(int).
 */
public class InfoViewToggler extends b_2 {
    public final InfoActivity activity;

    @Override
    public void d() {
        this.activity.adView.setVisibility(View.VISIBLE);
    }

    @Override
    public void a(int i) {
        this.activity.adView.setVisibility(View.GONE);
    }

    public InfoViewToggler(InfoActivity infoActivity) {
        this.activity = infoActivity;
    }
}
