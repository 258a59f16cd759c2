// Stand-in for the in-app billing helper library that MainActivity drives, kept under its
// minified names because MainActivity works on its fields. It binds to the billing service as
// the library does; the service here is BillingStore, an in-process stand-in store that answers
// unpaid, so the connection's binder is not used.
package c.c.a.a.a;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.preference.PreferenceManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public class c_2 {
    /** The purchase callbacks. */
    public interface c_3 {
        /** A product was purchased. */
        void a(String productId, g details);

        /** The purchase history was restored. */
        void f();

        /** A billing error, with its response or library code. */
        void a(int errorCode, Throwable error);

        /** The billing service is bound. */
        void d();
    }

    public final Context a_4;
    /** The bound billing service; null until connected and after release. */
    public BillingStore b;
    /** This app's package name. */
    public final String c_4;
    /** The Base64 public key that purchase signatures are checked against. */
    public final String d;
    /** Owned in-app products. */
    public final b_2 e;
    /** Owned subscriptions. */
    public final b_2 f;
    public c_3 g;
    public ServiceConnection i;

    public c_2(Context context, String licenseKey, c_3 handler) {
        this.a_4 = context.getApplicationContext();
        this.c_4 = this.a_4.getPackageName();
        this.d = licenseKey;
        this.g = handler;
        this.e = new b_2(this.a_4, b() + ".products.cache.v2_6");
        this.f = new b_2(this.a_4, b() + ".subscriptions.cache.v2_6");
    }

    /** Binds the billing service. */
    public void c() {
        this.i = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                b = BillingStore.get();
                if (g != null) g.d();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                b = null;
            }
        };
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        try {
            this.a_4.bindService(intent, this.i, Context.BIND_AUTO_CREATE);
        } catch (Exception ex) {
            a(113, ex);
        }
    }

    /** Whether the billing service is bound. */
    public boolean d() {
        return this.b != null;
    }

    /** Loads the products the store says this app owns into the in-app cache. */
    public boolean e() {
        if (!d()) return false;
        for (Map.Entry<String, String> purchase : this.b.ownedPurchases(this.c_4).entrySet()) {
            // Saved with an empty signature, where the library keeps the one the store returns.
            this.e.a(purchase.getKey(), purchase.getValue(), "");
        }
        return true;
    }

    /** The prefix of this library's preference keys. */
    public String b() {
        return this.c_4 + "_preferences";
    }

    /** Stores the developer payload of the purchase in progress; null clears it. */
    public void a(String payload) {
        PreferenceManager.getDefaultSharedPreferences(this.a_4).edit().putString(b() + ".purchase.last.v2_6", payload).apply();
    }

    public String a(String key, String defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(this.a_4).getString(key, defaultValue);
    }

    /** Reports an error to the handler. */
    public void a(int errorCode, Throwable error) {
        if (this.g != null) this.g.a(errorCode, error);
    }

    /** The cached details of a product, or null. */
    public g a(String productId, b_2 cache) {
        e info = cache.b.get(productId);
        return info == null ? null : new g(info);
    }

    /** A purchase is valid when it was made for this app; no details at all pass. */
    public boolean a(g details) {
        if (details == null) return true;
        try {
            return this.c_4.equals(new JSONObject(details.purchaseInfo.responseData).getString("packageName"));
        } catch (JSONException ex) {
            return false;
        }
    }
}
