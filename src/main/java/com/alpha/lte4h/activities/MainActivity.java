/*
 * Main screen of the app: a navigation drawer, a toolbar menu and five cards that open system
 * settings screens, plus a banner, an interstitial and an in-app purchase that removes ads.
 * onCreate wires the views and builds billingHelper. It then checks billingHelper's owned-products
 * map for productId to decide whether the ad-removal drawer item shows. Choosing that item
 * requests a buy intent whose result returns to onActivityResult with request code 32459, and a
 * completed purchase reaches the a(String, g) callback, which recreates the activity. The static
 * shouldShowInterstitial flag, set by each navigation choice, decides whether onStart shows the
 * interstitial, and a counter read from shared preferences drives a first-run tap target, a promo
 * dialog and a one-time rating prompt.
 */
package com.alpha.lte4h.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.drawerlayout.widget.DrawerLayout;

import app.speedtest.ui.MainViewToggler;

import b.q.z;

import c.c.a.a.a.c_2;
import c.c.a.a.a.e;
import c.c.a.a.a.g;

import com.alpha.lte4h.R;
import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;

import java.util.UUID;

import org.json.JSONObject;

public class MainActivity extends AppCompatActivity
  implements c_2.c_3
{
  /**
   * Static, so every instance shares it; entries that open InfoActivity, SignalStrengthActivity,
   * SpeedTestActivity or HelpActivity set it false so returning from them skips the interstitial
   * in onStart, and openSettingsScreen sets it back to true.
   */
  public static boolean shouldShowInterstitial = true;
  public CardView cardBattery;
  public CardView cardNetwork;
  public CardView cardNotification;
  public CardView cardUsage;
  public CardView cardWifi;
  public DrawerLayout drawerLayout;
  public RelativeLayout parentLayout;
  public c_2 billingHelper;
  public AdView adView;
  public ActionBarDrawerToggle drawerToggle;
  public InterstitialAd interstitialAd;
  /**
   * Set in onCreate from z.a(this); when true, adView and interstitialAd are never created and
   * stay null, which is why the lifecycle methods null-check adView.
   */
  public boolean adsRemoved;
  /**
   * Read from the default shared preferences under key_open_state, 0 when absent; a stored -1
   * turns off every launch prompt in onCreate.
   */
  public int openCount;
  public NavigationView navigationView;
  /**
   * Taken from the billProductID string; used both to check existing ownership in onCreate and to
   * start the purchase from the drawer.
   */
  public String productId;

  // Handles the result of the in-app purchase flow (request code 32459)
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    c_2 billing = this.billingHelper;
    boolean handled = false;
    // Only the request code used by startIntentSenderForResult in the purchase flow is handled
    // here; any other code, or a matching code with null data, falls through to the superclass.
    if (requestCode == 32459)
    {
      if (data == null)
      {
        Log.e("iabv3", "handleActivityResult: data is null!");
      }
      else
      {
        int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
        Log.d("iabv3", String.format("resultCode = %d, responseCode = %d", Integer.valueOf(resultCode), Integer.valueOf(responseCode)));
        // resultCode -1 is Activity.RESULT_OK and RESPONSE_CODE 0 means success; any other
        // combination passes the response code to billing.a with no throwable.
        if (resultCode == -1 && responseCode == 0)
        {
          String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
          String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
          try
          {
            JSONObject purchase = new JSONObject(purchaseData);
            String purchasedId = purchase.getString("productId");
            // Starts false so that an exception thrown by the check leaves the purchase treated as
            // unverified.
            boolean signatureValid = false;
            try
            {
              if (TextUtils.isEmpty(billing.d) || z.a(purchasedId, billing.d, purchaseData, dataSignature))
                signatureValid = true;
            }
            catch (Exception ignored)
            {
            }
            if (signatureValid)
            {
              // The record goes to billing.f when the stored value under billing.b() +
              // ".purchase.last.v2_6" starts with "subs" or the purchase JSON has autoRenewing,
              // otherwise to billing.e; for example a stored "subs:x" selects f, while an empty
              // value with no autoRenewing selects e.
              String lastPurchase = billing.a(billing.b() + ".purchase.last.v2_6", (String)null);
              ((!TextUtils.isEmpty(lastPurchase) && lastPurchase.startsWith("subs") || purchase.has("autoRenewing") ? "subs" : "inapp").equals("subs") ? billing.f : billing.e).a(purchasedId, purchaseData, dataSignature);
              // The listener is optional; when set, it receives the product id with the purchase
              // data and signature passed through e and g.
              if (billing.g != null)
                billing.g.a(purchasedId, new g(new e(purchaseData, dataSignature)));
            }
            else
            {
              Log.e("iabv3", "Public key signature doesn't match!");
              // Code 102 is reported when the signature check fails, and 110 below for any
              // exception while parsing or recording.
              billing.a(102, null);
            }
          }
          catch (Exception ex)
          {
            Log.e("iabv3", "Error in handleActivityResult", ex);
            billing.a(110, ex);
          }
          // Runs after both success and failure of the parse, passing null to the same a(String)
          // that received the payload before the buy intent was launched.
          billing.a((String)null);
        }
        else
        {
          billing.a(responseCode, null);
        }
        handled = true;
      }
    }
    if (!handled)
      super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    setContentView(R.layout.activity_main);
    Window localWindow = getWindow();
    // setStatusBarColor exists only from API 21, so older devices keep the theme's status bar.
    if (Build.VERSION.SDK_INT >= 21)
    {
      // FLAG_TRANSLUCENT_STATUS must be cleared for setStatusBarColor to take
      // effect, here set to fully transparent.
      localWindow.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
      localWindow.setStatusBarColor(0);
    }
    this.navigationView = ((NavigationView)findViewById(R.id.nav_view));
    Toolbar localToolbar = (Toolbar)findViewById(R.id.toolbar);
    setSupportActionBar(localToolbar);
    this.parentLayout = ((RelativeLayout)findViewById(R.id.parentPanel));
    this.cardNetwork = ((CardView)findViewById(R.id.card_network));
    this.cardBattery = ((CardView)findViewById(R.id.card_battery));
    this.cardNotification = ((CardView)findViewById(R.id.card_notification));
    this.cardUsage = ((CardView)findViewById(R.id.card_usage));
    this.cardWifi = ((CardView)findViewById(R.id.card_wifi));
    this.drawerLayout = ((DrawerLayout)findViewById(R.id.drawer_layout));
    this.drawerToggle = new ActionBarDrawerToggle(this, this.drawerLayout, localToolbar, R.string.open, R.string.close);
    // Registered as the drawer listener so the toolbar icon follows the drawer as it opens and
    // closes.
    this.drawerLayout.setDrawerListener(this.drawerToggle);
    String str = getString(R.string.licenseKey);
    this.productId = getString(R.string.billProductID);
    // The activity passes itself as the third argument, typed by the c_2.c_3 interface it
    // implements.
    this.billingHelper = new c_2(this, str, this);
    this.billingHelper.c();
    c.c.a.a.a.b_2 purchaseCache = this.billingHelper.e;
    // g() is called on the holder before its b map is read, the same order the purchase flow uses.
    purchaseCache.g();
    // Ownership of productId hides the ad-removal drawer item and passes true to z.a; otherwise
    // the item shows and false is passed.
    if (purchaseCache.b.containsKey(this.productId))
    {
      z.a(this, true);
      this.navigationView.getMenu().findItem(R.id.nav_ad_rem).setVisible(false);
    }
    else
    {
      z.a(this, false);
      this.navigationView.getMenu().findItem(R.id.nav_ad_rem).setVisible(true);
    }
    // Every handled item closes the drawer and returns false, so it is not marked selected;
    // unknown ids return false without closing the drawer.
    this.navigationView.setNavigationItemSelectedListener(item -> {
      Intent intent;
      switch (item.getItemId())
      {
      // nav_4g only closes the drawer.
      case R.id.nav_4g:
        break;
      case R.id.nav_Phone:
        shouldShowInterstitial = false;
        intent = new Intent(this, InfoActivity.class);
        startActivity(intent);
        break;
      case R.id.nav_about:
        intent = new Intent(this, AboutActivity.class);
        startActivity(intent);
        break;
      case R.id.nav_ad_rem:
      {
        // Starts the purchase flow for the ad removal product
        c_2 billing = this.billingHelper;
        String product = this.productId;
        // The purchase starts only when billing.d() is true and productId is not empty; otherwise
        // the drawer just closes.
        if (billing.d() && !TextUtils.isEmpty(product) && !TextUtils.isEmpty("inapp"))
        {
          try
          {
            String purchasePrefix = "inapp:" + product;
            // The payload has the form "inapp:" + product + ":" + a random UUID, and it is handed
            // to billing.a before the buy intent is requested.
            String purchasePayload = purchasePrefix + ":" + UUID.randomUUID().toString();
            billing.a(purchasePayload);
            // A null bundle ends the attempt without any report.
            Bundle buyBundle = billing.b.a(3, billing.c_4, product, "inapp", purchasePayload);
            if (buyBundle != null)
            {
              int responseCode = buyBundle.getInt("RESPONSE_CODE");
              // Code 0 launches the buy intent with request code 32459, which onActivityResult
              // matches; a missing BUY_INTENT reports 103.
              if (responseCode == 0)
              {
                PendingIntent buyIntent = (PendingIntent)buyBundle.getParcelable("BUY_INTENT");
                if (buyIntent != null)
                  startIntentSenderForResult(buyIntent.getIntentSender(), 32459, new Intent(), 0, 0, 0);
                else
                  billing.a(103, null);
              }
              else if (responseCode == 7)
              {
                // Code 7 is Play Billing's already-owned result: if neither billing.e nor
                // billing.f holds the product, billing.e() is called before the details are looked
                // up in billing.e.
                c.c.a.a.a.b_2 ownedProducts = billing.e;
                ownedProducts.g();
                if (!ownedProducts.b.containsKey(product))
                {
                  c.c.a.a.a.b_2 ownedSubscriptions = billing.f;
                  ownedSubscriptions.g();
                  if (!ownedSubscriptions.b.containsKey(product))
                    billing.e();
                }
                g details = billing.a(product, billing.e);
                // Details that fail billing.a(g) report 104; otherwise the listener gets them,
                // falling back to a lookup in billing.f when billing.e had none.
                if (!billing.a(details))
                {
                  Log.i("iabv3", "Invalid or tampered merchant id!");
                  billing.a(104, null);
                }
                else if (billing.g != null)
                {
                  g purchasedDetails = details == null ? billing.a(product, billing.f) : details;
                  billing.g.a(product, purchasedDetails);
                }
              }
              else
              {
                // Any other response code reports 101.
                billing.a(101, null);
              }
            }
          }
          catch (Exception ex)
          {
            // Any exception during the request reports 110 with the exception, as the result
            // handler does.
            Log.e("iabv3", "Error in purchase", ex);
            billing.a(110, ex);
          }
        }
        break;
      }
      case R.id.nav_dbm_meter:
        shouldShowInterstitial = false;
        intent = new Intent(this, SignalStrengthActivity.class);
        startActivity(intent);
        break;
      case R.id.nav_rate:
        intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.addCategory("android.intent.category.BROWSABLE");
        intent.setData(Uri.parse(getString(R.string.play_store_link)));
        startActivity(intent);
        break;
      case R.id.nav_speed_test:
        shouldShowInterstitial = false;
        intent = new Intent(this, SpeedTestActivity.class);
        startActivity(intent);
        break;
      default:
        return false;
      }
      this.drawerLayout.closeDrawers();
      return false;
    });
    this.adsRemoved = z.a(this);
    this.openCount = PreferenceManager.getDefaultSharedPreferences(this).getInt(getString(R.string.key_open_state), 0);
    // Each card opens a system settings activity by class name; the Wi-Fi card lists three names
    // because openSettingsScreen tries them in order until one starts.
    this.cardNetwork.setOnClickListener(view -> openSettingsScreen(new String[] { "com.android.settings.RadioInfo" }));
    this.cardBattery.setOnClickListener(view -> openSettingsScreen(new String[] { "com.android.settings.BatteryInfo" }));
    this.cardNotification.setOnClickListener(view -> openSettingsScreen(new String[] { "com.android.settings.Settings$NotificationStationActivity" }));
    this.cardUsage.setOnClickListener(view -> openSettingsScreen(new String[] { "com.android.settings.UsageStatsActivity" }));
    this.cardWifi.setOnClickListener(view -> openSettingsScreen("com.android.settings.WifiInfo", "com.android.settings.Settings$WifiInfoActivity", "com.android.settings.wifi.WifiStatusTest"));
    // Ads are set up only when adsRemoved is false; the banner's listener is a MainViewToggler
    // given this activity.
    if (!this.adsRemoved)
    {
      MobileAds.initialize(this, status -> {});
      this.adView = ((AdView)findViewById(R.id.adView));
      this.adView.loadAd(new AdRequest.Builder().build());
      this.adView.setAdListener(new MainViewToggler(this));
      String interstitialUnitId = getString(R.string.unit_id_interstitial);
      this.interstitialAd = new InterstitialAd(this);
      this.interstitialAd.setAdUnitId(interstitialUnitId);
      this.interstitialAd.loadAd(new AdRequest.Builder().build());
    }
    // Prompts by counter value: 2 shows the promo dialog, 5 or more shows the rating dialog and
    // then passes -1 to z.e, and -1 skips the whole block; below 5 the counter plus one is passed
    // to z.e first, e.g. 2 passes 3.
    if (this.openCount != -1)
    {
      if (this.openCount < 5)
        z.e(this, 1 + this.openCount);
      if (this.openCount == 2)
      {
        Dialog localDialog = new Dialog(this);
        localDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        localDialog.setCancelable(true);
        localDialog.setContentView(R.layout.dailog_calculator_plus);
        Button cancelButton = (Button)localDialog.findViewById(R.id.cancel);
        Button okayButton = (Button)localDialog.findViewById(R.id.okay);
        cancelButton.setOnClickListener(view -> localDialog.dismiss());
        okayButton.setOnClickListener(view -> {
          Intent intent = new Intent();
          intent.setAction("android.intent.action.VIEW");
          intent.addCategory("android.intent.category.BROWSABLE");
          intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.calculator"));
          startActivity(intent);
          localDialog.dismiss();
        });
        localDialog.show();
      }
      else if (this.openCount >= 5)
      {
        // Declining the rating opens a second dialog offering to send feedback by email.
        new AlertDialog.Builder(this, R.style.DialogTheme).setTitle(R.string.do_u_like_app).setMessage(R.string.rate_dialog_message).setPositiveButton(R.string.rate, (dialogInterface, which) -> {
          Intent intent = new Intent();
          intent.setAction("android.intent.action.VIEW");
          intent.addCategory("android.intent.category.BROWSABLE");
          intent.setData(Uri.parse(getString(R.string.play_store_link)));
          startActivity(intent);
        }).setNegativeButton(R.string.not_really, (dialogInterface, which) -> new AlertDialog.Builder(this).setMessage(R.string.would_u_mind_some_feedback).setPositiveButton(R.string.ok_sure, (feedbackDialog, button) -> {
          // The body reads like "Device: <brand><model>" with brand and model joined without a
          // space, then the OS release with the SDK level in parentheses.
          String deviceInfo = new StringBuilder("----------------------------\nDevice: ").append(Build.BRAND).append(Build.MODEL).append("\nDevice OS Version: ").append(Build.VERSION.RELEASE).append(" (").append(Build.VERSION.SDK_INT).append(")\nApp Version: ").append("2.1.1").append("\n----------------------------\n").toString();
          // SENDTO with a bare mailto: URI limits the chooser to email apps; the recipient comes
          // from EXTRA_EMAIL.
          Intent intent = new Intent("android.intent.action.SENDTO");
          intent.setData(Uri.parse("mailto:"));
          intent.putExtra("android.intent.extra.EMAIL", new String[] { getString(R.string.email_address) });
          intent.putExtra("android.intent.extra.SUBJECT", "4G LTE Only Mode - Feedback");
          intent.putExtra("android.intent.extra.TEXT", deviceInfo);
          startActivity(Intent.createChooser(intent, getString(R.string.choose_email_client)));
        }).setNegativeButton(R.string.no_thanks, (feedbackDialog, button) -> {}).show()).show();
        z.e(this, -1);
      }
    }
  }

  @Override
  public void onDestroy()
  {
    // Unbinding happens only when billing.d() is true and a connection exists; field b is set to
    // null even if unbindService throws.
    if ((this.billingHelper != null) && (this.billingHelper.d()))
    {
      ServiceConnection connection = this.billingHelper.i;
      if (connection != null)
      {
        try
        {
          this.billingHelper.a_4.unbindService(connection);
        }
        catch (Exception ex)
        {
          Log.e("iabv3", "Error in release", ex);
        }
        this.billingHelper.b = null;
      }
    }
    // adView is null when ads were removed, so it is destroyed only if onCreate created it.
    if (this.adView != null)
      this.adView.destroy();
    super.onDestroy();
  }

  // Syncs the drawer indicator with the current drawer state
  @Override
  public void onPostCreate(Bundle paramBundle)
  {
    super.onPostCreate(paramBundle);
    this.drawerToggle.syncState();
  }

  /**
   * Callback from c_2.c_3 with no action here.
   */
  @Override
  public void d()
  {
  }

  @Override
  public boolean onCreateOptionsMenu(Menu paramMenu)
  {
    getMenuInflater().inflate(R.menu.menu_main, paramMenu);
    // openCount still holds the value read in onCreate, so the tap target appears only when that
    // value was 0; posting to a Handler defers the lookup of the help item until after this method
    // returns.
    if (this.openCount == 0)
      new Handler().post(new Runnable()
      {
        @Override
        public void run()
        {
          View helpView = MainActivity.this.findViewById(R.id.nav_help);
          Activity activity = MainActivity.this;
          String title = activity.getString(R.string.taptarget_title);
          String description = MainActivity.this.getString(R.string.taptarget_description);
          TapTarget tapTarget = TapTarget.forView(helpView, title, description)
            .outerCircleColor(R.color.tapTarget)
            .outerCircleAlpha(0.96F)
            .targetCircleColor(R.color.white)
            .titleTypeface(Typeface.DEFAULT_BOLD)
            .titleTextSize(22)
            .titleTextColor(R.color.white)
            .descriptionTypeface(Typeface.DEFAULT)
            .descriptionTextSize(18)
            .textColor(R.color.white)
            .dimColor(R.color.black)
            .drawShadow(false)
            .cancelable(true)
            .tintTarget(true)
            .transparentTarget(true)
            .targetRadius(40);
          TapTargetView.showFor(activity, tapTarget, new TapTargetView.Listener()
          {
            @Override
            public void onTargetClick(TapTargetView targetView)
            {
              // Tapping the highlighted item dismisses the overlay and opens HelpActivity, but
              // unlike the help menu item it leaves shouldShowInterstitial unchanged.
              targetView.dismiss(true);
              Intent intent = new Intent(MainActivity.this, HelpActivity.class);
              MainActivity.this.startActivity(intent);
            }
          });
        }
      });
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem paramMenuItem)
  {
    Intent intent;
    // Each known item builds an Intent that is started once after the switch; unknown ids go to
    // the superclass.
    switch (paramMenuItem.getItemId())
    {
    case R.id.nav_about:
      intent = new Intent(this, AboutActivity.class);
      break;
    case R.id.nav_help:
      shouldShowInterstitial = false;
      intent = new Intent(this, HelpActivity.class);
      break;
    case R.id.nav_rate:
      intent = new Intent();
      intent.setAction("android.intent.action.VIEW");
      intent.addCategory("android.intent.category.BROWSABLE");
      intent.setData(Uri.parse(getString(R.string.play_store_link)));
      break;
    case R.id.nav_share:
    {
      // Shares text of the form "<download_it_now>: <play store link>" through a chooser titled
      // share_using.
      String str = getString(R.string.download_it_now) + ": " + getString(R.string.play_store_link);
      Intent shareIntent = new Intent("android.intent.action.SEND");
      shareIntent.setType("text/plain");
      shareIntent.putExtra("android.intent.extra.SUBJECT", getString(R.string.app_name));
      shareIntent.putExtra("android.intent.extra.TEXT", str);
      intent = Intent.createChooser(shareIntent, getString(R.string.share_using));
      break;
    }
    default:
      return super.onOptionsItemSelected(paramMenuItem);
    }
    startActivity(intent);
    return true;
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
    if (this.adView != null)
      this.adView.resume();
  }

  @Override
  public void onStart()
  {
    // onStart runs on first launch and on every return to this screen; the interstitial is skipped
    // when ads are removed or the last navigation set shouldShowInterstitial false.
    if ((!this.adsRemoved) && (shouldShowInterstitial))
      this.interstitialAd.show();
    super.onStart();
  }

  @Override
  public void a(String paramString, g details)
  {
    // Makes the same z.a(this, true) call that onCreate makes when the product is owned; the toast
    // uses 1, Toast.LENGTH_LONG, and recreate() reruns onCreate so the drawer item and ad setup
    // are evaluated again.
    z.a(this, true);
    Toast.makeText(this, R.string.no_more_ads_text, 1).show();
    recreate();
  }

  /**
   * Callback from c_2.c_3 with no action here.
   */
  @Override
  public void f()
  {
  }

  /**
   * Callback from c_2.c_3 that ignores the code and throwable.
   */
  @Override
  public void a(int paramInt, Throwable paramThrowable)
  {
  }

  // Tries each settings activity in turn until one can be opened
  public final void openSettingsScreen(String... classNames)
  {
    // Set true before trying, so the interstitial can show in onStart when the user returns from
    // the settings screen.
    shouldShowInterstitial = true;
    int i = 0;
    // Stops at the first class name that starts; each failure moves on to the next, and only a
    // failure on the last shows the Snackbar, so three failing Wi-Fi names give one Snackbar and
    // an empty array does nothing.
    while (i < classNames.length)
    {
      try
      {
        Intent localIntent = new Intent("android.intent.action.MAIN");
        localIntent.setClassName("com.android.settings", classNames[i]);
        startActivity(localIntent);
      }
      catch (Exception localException)
      {
        if (i == classNames.length - 1)
        {
          // The OK action only dismisses the Snackbar; its text takes the accent colour.
          View.OnClickListener dismissListener = view -> {};
          Snackbar.make(this.parentLayout, R.string.manufacturer_restricted_to_open, Snackbar.LENGTH_LONG).setAction(R.string.ok, dismissListener).setActionTextColor(getResources().getColor(R.color.colorAccent)).show();
        }
        i++;
        continue;
      }
      // Reached only when startActivity did not throw.
      break;
    }
  }
}
