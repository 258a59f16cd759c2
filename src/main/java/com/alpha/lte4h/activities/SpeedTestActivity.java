/*
 * Runs a speed test on demand and hosts the ad slots around it. onCreate starts a SpeedWorker
 * thread, has DatabaseHelper create the database and opens it, and wires the start button as a
 * toggle: the first press launches a SpeedTestTask on its own thread, a second press interrupts it
 * and recreates the activity. onResume replaces the worker whenever the previous one has finished,
 * and onDestroy interrupts any test thread and closes the database. speedToAngle maps a speed to a
 * dial angle capped at 240. Back and up show the interstitial before finishing when ads are
 * enabled.
 */
package com.alpha.lte4h.activities;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import b.q.z;

import app.lte.core.DatabaseHelper;
import app.lte.core.worker.SpeedWorker;
import app.speedtest.ui.SpeedTestTask;
import app.speedtest.ui.ViewVisibilityCallback;

import com.alpha.lte4h.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.HashSet;

public class SpeedTestActivity extends AppCompatActivity {
    /**
     * Static, so these values outlive a single instance, including the one replaced by recreate().
     */
    public static int lastAngle;
    public static int currentAngle = 0;

    /**
     * Set only by the start button: true after a test thread is started, false when the user
     * aborts.
     */
    public boolean testRunning = false;    // checks if the test is running already
    public boolean adsDisabled;            // setting for ads

    public DatabaseHelper dbHelper;
    public Thread testThread;
    public SpeedWorker speedWorker = null;
    public AdView adView;
    public InterstitialAd interstitialAd;
    public HashSet<String> hostSet;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speed_test);

        // Load layout elements
        Button startButton = findViewById(R.id.startButton);
        TextView hostInfo = findViewById(R.id.hostInfo);

        // Formats with at least one integer digit and exactly two decimals, so 5.1 becomes 5.10
        // and 0.456 becomes 0.46; it is handed to each SpeedTestTask.
        DecimalFormat TWO_DIGITS = new DecimalFormat("#0.00");
        startButton.setText(R.string.begin_test);

        hostSet = new HashSet<>();

        // onResume, which runs right after onCreate, starts no second worker while this one runs.
        speedWorker = new SpeedWorker();
        speedWorker.start();

        // checks to see whether the user chose to disabled ads or not
        adsDisabled = z.a(this);

        this.dbHelper = new DatabaseHelper(this);

        try {
            Log.v("SpeedTestActivity", "Copying the database");
            this.dbHelper.createDatabase();
        } catch (IOException e) {
            Log.v("SpeedTestActivity", "Unable to create database");
        }

        // Flag 0 opens read-write; the handle stays on dbHelper until onDestroy closes it.
        this.dbHelper.database = SQLiteDatabase.openDatabase(DatabaseHelper.databasePath, null, 0);
        Log.v("4G LOGGER in DBH", "Database Opened");

        startButton.setOnClickListener(v -> {
            // The label switches to abort on every press; the running branch below switches it
            // back.
            startButton.setText(R.string.abort);

            // Start actually doing the test
            if (speedWorker == null) {
                // A worker is created here only if none exists yet; an existing one is kept even
                // if it has finished.
                speedWorker = new SpeedWorker();
                speedWorker.start();
            }

            if (testRunning) {
                    testRunning = false;
                    startButton.setText(R.string.begin_test);
                // The interrupt ends the old test thread before the activity is recreated.
                testThread.interrupt();
                // recreate() rebuilds the activity through onCreate, giving a fresh button, a new
                // worker and testRunning of false.
                recreate();
            } else {
                    // The task receives the host label, the button and the formatter; each test
                    // gets a new Thread because a Thread can only be started once.
                    testThread = new Thread(new SpeedTestTask(this, hostInfo, startButton, TWO_DIGITS));
                    testThread.start();
                    testRunning = true;
            }
        });

        if(!adsDisabled) {
            adView = findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);

            adView.setAdListener(new ViewVisibilityCallback(this));

            // Loaded here so it is ready when the user leaves through back or up.
            String unitIdInterstitial = getString(R.string.unit_id_interstitial);
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(unitIdInterstitial);

            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    // converts a speed into an angle
    public static int speedToAngle(SpeedTestActivity speedTestActivity, double speed) {
        // The pieces meet at their breakpoints: 1 gives 30, 10 gives 90, 30 gives 150, 50 gives
        // 180 and 100 gives 240; for example 5 gives 30 + 30 = 60 and 40 gives 150 + 15 = 165. The
        // int casts truncate, so 0.05 gives 1.5, then 1. Negative speeds land in the first branch
        // and give negative angles, and NaN fails every comparison and reaches 240.
        if (speed <= 1) {
            return (int) (30 * speed);
        } else if (speed > 1 && speed <= 10) {
            return 30 + (int) (6 * speed);
        } else if (speed > 10 && speed <= 30) {
            return 90 + (int) (3 * (speed - 10));
        } else if (speed > 30 && speed <= 50) {
            return 150 + (int) (1.5 * (speed - 30));
        } else if (speed > 50 && speed <= 100) {
            return 180 + (int) (1.2 * (speed - 50));
        } else {
            // Past the dial's 100, the needle stays at its maximum.
            return 240;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_speed_test, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        if (testThread != null) {
            // Interrupting signals a still-running test thread; for one that has already finished
            // it has no effect.
            testThread.interrupt();
        }
        this.dbHelper.database.close();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // interstitialAd is created only when ads are enabled, so this check also keeps a null
        // reference from being used; show() runs before finish().
        if(!adsDisabled) {
            interstitialAd.show();
        }

        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case R.id.action_history:
                startActivity(new Intent(this, SpeedHistoryActivity.class));
                // break falls through to the superclass call, whose return value is used for the
                // history item.
                break;

            case android.R.id.home:
                if(!adsDisabled) {
                    interstitialAd.show();
                }

                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new worker fetches the server list again unless the previous one is still running.
        if (speedWorker == null || !speedWorker.isAlive()) {
            speedWorker = new SpeedWorker();
            speedWorker.start();
        }
        if (adView != null) {
            adView.resume();
        }
    }
}
