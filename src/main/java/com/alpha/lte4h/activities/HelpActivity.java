/*
 * Shows the help layout and, when z.a(this) returns false, loads an interstitial ad on creation
 * and shows it when the user leaves, with back and the Up button taking the same path.
 */
package com.alpha.lte4h.activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import b.q.z;

import com.alpha.lte4h.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class HelpActivity extends AppCompatActivity {
    public boolean isPremium;
    public InterstitialAd interstitialAd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        // Read once per creation; when true, interstitialAd stays null, so onBackPressed relies on
        // this flag.
        isPremium = z.a(this);
        if (!isPremium) {
            final String adUnitId = getString(R.string.unit_id_interstitial);
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(adUnitId);
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    @Override
    public void onBackPressed() {
        if (!isPremium) interstitialAd.show();
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up reuses the back path so the ad shows there too; every item is reported as handled.
        if (item.getItemId() == android.R.id.home) HelpActivity.this.onBackPressed();
        return true;
    }
}
