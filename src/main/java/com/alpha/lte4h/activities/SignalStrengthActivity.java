/*
 * Shows the phone's cellular signal on a dBm meter and labels the screen with the operator and
 * network generation. onResume picks the LTE or GSM scale each time the screen returns, while an
 * updater thread started in onCreate is handed this activity and onDestroy sets isClosed for it.
 * Ads load only when z.a(this) is false, and leaving by back or the home button shows the
 * interstitial before finishing.
 */
package com.alpha.lte4h.activities;

import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.speedtest.ui.SignalStrengthUpdater;
import app.speedtest.ui.SignalStrengthViewToggler;

import b.q.z;

import com.alpha.lte4h.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Signal meter screen. Its thresholds and bar steps change with the network type, and a background
 * thread driven by SignalStrengthUpdater updates the meter.
 */
public class SignalStrengthActivity extends AppCompatActivity
{
  public static float lastReading;
  public static float currentReading;
  public boolean adsRemoved;
  public AdView adView;
  public int[] barSteps;
  public int[] dbmThresholds;
  public boolean isClosed;
  public TextView meterTextView;
  public ImageView meterImageView;
  public TextView networkTextView;
  /**
   * True when getNetworkType reported NETWORK_TYPE_UNKNOWN at the last onResume.
   */
  public boolean offline;
  public int signalIndex;
  public InterstitialAd interstitialAd;
  public TextView statusTextView;
  public TelephonyManager telephonyManager;
  public Thread updateThread;

  public SignalStrengthActivity()
  {
    // The arrays start zero-filled with the sizes onResume later fills: seven thresholds bound six
    // intervals, one bar step per interval.
    this.signalIndex = 0;
    this.offline = false;
    this.dbmThresholds = new int[7];
    this.barSteps = new int[6];
  }

  @Override
  public void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    setContentView(R.layout.activity_signal_strength);
    this.meterTextView = ((TextView)findViewById(R.id.meterTextView));
    this.statusTextView = ((TextView)findViewById(R.id.statusTextView));
    this.meterImageView = ((ImageView)findViewById(R.id.meterImageView));
    this.networkTextView = ((TextView)findViewById(R.id.networkTextView));
    this.telephonyManager = ((TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE));
    this.updateThread = new Thread(new SignalStrengthUpdater(this));
    this.updateThread.start();
    this.adsRemoved = z.a(this);
    if (!this.adsRemoved)
    {
      this.adView = ((AdView)findViewById(R.id.adView));
      this.adView.loadAd(new AdRequest.Builder().build());
      this.adView.setAdListener(new SignalStrengthViewToggler(this));
      this.interstitialAd = new InterstitialAd(this);
      this.interstitialAd.setAdUnitId(getString(R.string.unit_id_interstitial));
      this.interstitialAd.loadAd(new AdRequest.Builder().build());
    }
  }

  @Override
  public void onDestroy()
  {
    if (this.adView != null)
      this.adView.destroy();
    // The updater stops listening at its next reading.
    this.isClosed = true;
    super.onDestroy();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem paramMenuItem)
  {
    // android.R.id.home is the action bar's up button; like onBackPressed it shows the
    // interstitial only when ads were not removed, then finishes.
    if (paramMenuItem.getItemId() == android.R.id.home)
    {
      if (!this.adsRemoved)
        this.interstitialAd.show();
      finish();
      return true;
    }
    return super.onOptionsItemSelected(paramMenuItem);
  }

  @Override
  public void onPause()
  {
    if (this.adView != null)
      this.adView.pause();
    super.onPause();
  }

  @Override
  public void onResume()
  {
    super.onResume();
    TextView targetView;
    String text;
    if (this.telephonyManager.getNetworkType() != TelephonyManager.NETWORK_TYPE_UNKNOWN)
    {
      this.offline = false;
      // LTE uses a different dBm scale than the other network types
      if (this.telephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_LTE)
      {
        // Each barSteps entry is the width of the matching threshold interval, e.g. -140 to -123
        // is 17 and -123 to -107 is 16, so the steps add up to the full 97 dB span.
        this.dbmThresholds = new int[] { -140, -123, -107, -91, -75, -59, -43 };
        this.barSteps = new int[] { 17, 16, 16, 16, 16, 16 };
        this.meterImageView.setImageResource(R.drawable.dbm_meter_lte);
      }
      else
      {
        // The GSM scale follows the same rule: -113 to -102 is 11 and -102 to -92 is 10, totalling
        // 62 dB from -113 to -51.
        this.dbmThresholds = new int[] { -113, -102, -92, -82, -71, -61, -51 };
        this.barSteps = new int[] { 11, 10, 10, 11, 10, 10 };
        this.meterImageView.setImageResource(R.drawable.dbm_meter_gsm);
      }
      targetView = this.networkTextView;
      StringBuilder builder = new StringBuilder().append(this.telephonyManager.getNetworkOperatorName()).append(" \u2022 ");
      String networkName;
      // Cases 1 to 16 match the TelephonyManager NETWORK_TYPE constants, so a label reads like
      // "<operator> • LTE 4G"; unlisted types use the unknown string.
      switch (this.telephonyManager.getNetworkType())
      {
      case 1:
        networkName = "GPRS 2G";
        break;
      case 2:
        networkName = "EDGE 2G";
        break;
      case 3:
        networkName = "UMTS 3G";
        break;
      case 4:
        networkName = "CDMA 2G";
        break;
      case 5:
      case 6:
        networkName = "EVDO 3G";
        break;
      case 7:
        networkName = "1 2G";
        break;
      case 8:
        networkName = "HSDPA 3G";
        break;
      case 9:
        networkName = "HSUPA 3G";
        break;
      case 10:
        networkName = "HSPA 3G";
        break;
      case 11:
        networkName = "IDEN 2G";
        break;
      case 12:
        networkName = "EVDO_B 3G";
        break;
      case 13:
        networkName = "LTE 4G";
        break;
      case 14:
        networkName = "EHRPD 3G";
        break;
      case 15:
        networkName = "HSPAP 3G";
        break;
      case 16:
        networkName = "GSM 2G";
        break;
      default:
        networkName = getString(R.string.unknown);
        break;
      }
      text = builder.append(networkName).toString();
    }
    else
    {
      // When offline, the network label and meter text are both emptied and the status shows
      // offline; the thresholds from the previous resume are kept.
      this.offline = true;
      this.statusTextView.setText(R.string.offline);
      text = "";
      this.networkTextView.setText("");
      targetView = this.meterTextView;
    }
    targetView.setText(text);
    if (this.adView != null)
      this.adView.resume();
  }

  @Override
  public void onBackPressed()
  {
    if (!this.adsRemoved)
      this.interstitialAd.show();
    // finish() is called directly instead of super.onBackPressed().
    finish();
  }
}
