/*
 * Builds a two-tab pager of SIM and phone pages, using PhoneInfoFragment pages when
 * READ_PHONE_STATE is held or the platform predates runtime permissions, and PermissionFragment
 * placeholders otherwise. setupViewPager makes a fresh adapter and either fills it at once or asks
 * for the permission, leaving it empty until onRequestPermissionsResult fills it and notifies the
 * pager. When z.a(this) returns false, a banner ad follows pause, resume and destroy, and an
 * interstitial shows on leaving through back or Up.
 */
package com.alpha.lte4h.activities;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.info.fragment.PermissionFragment;
import app.info.fragment.PhoneInfoFragment;
import app.speedtest.ui.InfoViewToggler;

import b.q.z;

import com.alpha.lte4h.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class InfoActivity extends AppCompatActivity {
    public Toolbar toolbar;
    public TabLayout tabLayout;
    public ViewPager viewPager;
    /**
     * Replaced by each setupViewPager call, so a refresh discards the old pages rather than
     * appending to them.
     */
    public SectionsPagerAdapter pagerAdapter;

    /**
     * Set in onCreate before setupViewPager; when true, adView and interstitialAd stay null, so
     * each use checks this flag or null first.
     */
    public boolean isPremium;
    public AdView adView;
    public InterstitialAd interstitialAd;

    /**
     * Appends the two real pages in tab order; the "section" argument, 0 or 1, is all that tells
     * the two PhoneInfoFragment instances apart, and each title goes in at its fragment's index.
     */
    public final void loadFragments() {
        Fragment simFragment = new PhoneInfoFragment();
        Bundle simArgs = new Bundle();
        simArgs.putInt("section", 0);
        simFragment.setArguments(simArgs);
        String simTitle = getString(R.string.sim);
        pagerAdapter.fragments.add(simFragment);
        pagerAdapter.titles.add(simTitle);
        Fragment phoneFragment = new PhoneInfoFragment();
        Bundle phoneArgs = new Bundle();
        phoneArgs.putInt("section", 1);
        phoneFragment.setArguments(phoneArgs);
        String phoneTitle = getString(R.string.phone);
        pagerAdapter.fragments.add(phoneFragment);
        pagerAdapter.titles.add(phoneTitle);
    }

    /**
     * Same two titles, but with argument-less PermissionFragment pages, used when the permission
     * is refused or a rationale is due.
     */
    public final void loadPlaceholderFragments() {
        PermissionFragment simFragment = new PermissionFragment();
        String simTitle = getString(R.string.sim);
        pagerAdapter.fragments.add(simFragment);
        pagerAdapter.titles.add(simTitle);
        PermissionFragment phoneFragment = new PermissionFragment();
        String phoneTitle = getString(R.string.phone);
        pagerAdapter.fragments.add(phoneFragment);
        pagerAdapter.titles.add(phoneTitle);
    }

    /**
     * Serves pages from two parallel lists that callers fill in step; getItem and getPageTitle
     * index both by the same position, so the lists must stay equal in length.
     */
    public static class SectionsPagerAdapter extends FragmentPagerAdapter {
        public final List<Fragment> fragments = new ArrayList<>();
        public final List<String> titles = new ArrayList<>();

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

    public final void setupViewPager() {
        pagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        // The permission check runs only on M and later, where runtime permissions exist; older
        // devices go straight to loadFragments.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE)) {
                loadPlaceholderFragments();
            } else {
                // Request code 11 is matched in onRequestPermissionsResult; until the answer
                // arrives, the adapter is bound empty and shows no tabs.
                requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 11);
            }
        } else {
            loadFragments();
        }
        // Runs after all three branches, so the pager and tabs always bind to the new adapter,
        // even when it starts empty.
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        tabLayout = findViewById(R.id.tabs);
        viewPager = findViewById(R.id.viewpager);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        isPremium = z.a(this);
        setupViewPager();

        if (!isPremium) {
            adView = findViewById(R.id.adView);
            adView.loadAd(new AdRequest.Builder().build());
            adView.setAdListener(new InfoViewToggler(this));

            final String adUnitId = getString(R.string.unit_id_interstitial);
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(adUnitId);
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_info, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Refresh rebuilds the pager and checks the permission again, then falls through to the
        // superclass result.
        if (id == R.id.action_refresh) setupViewPager();
        else if (id == android.R.id.home) {
            if (!isPremium) interstitialAd.show();
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (!isPremium) interstitialAd.show();
        finish();
    }

    @Override
    public void onPause() {
        // Null for premium users, since the banner is only looked up in the non-premium branch of
        // onCreate.
        if (adView != null) adView.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) adView.resume();
    }

    @Override
    public void onDestroy() {
        if (adView != null) adView.destroy();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 11) {
            // An empty grantResults, as when the request is interrupted, counts as a refusal and
            // gives placeholders.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) loadFragments();
            else loadPlaceholderFragments();
            // Shows the pages just added; setting the pager up again would ask once more.
            pagerAdapter.notifyDataSetChanged();
        }
    }
}
