package com.alpha.lte4h.activities;

import android.os.Bundle;
import android.view.MenuItem;

import b.b.k.k;
import b.q.z;

import c.e.b.a.a.d;
import c.e.b.a.a.i;

import com.alpha.lte4h.R;

public class HelpActivity extends k {
    public boolean isPremium;
    public i interstitialAd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        isPremium = z.a(this);
        if (!isPremium) {
            final String adUnitId = getString(R.string.unit_id_interstitial);
            interstitialAd = new i(this);
            interstitialAd.a(adUnitId);
            interstitialAd.a(new d.a().a());
        }
    }

    @Override
    public void onBackPressed() {
        if (!isPremium) interstitialAd.a();
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) HelpActivity.this.onBackPressed();
        return true;
    }
}
