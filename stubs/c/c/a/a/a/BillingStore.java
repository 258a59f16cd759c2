// Stand-in for the Play Store's in-app billing service, which cannot run here. No payment can be
// made: a buy request answers BILLING_UNAVAILABLE (3), unless a test's own call to markOwned has
// recorded the product, when it answers ITEM_ALREADY_OWNED (7). The store holds no signing key,
// so the purchases it lists carry no signature.
package c.c.a.a.a;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class BillingStore {
    private static final BillingStore INSTANCE = new BillingStore();

    /** Package name, then product id, to the purchase's JSON data. */
    private final Map<String, Map<String, String>> owned = new LinkedHashMap<>();

    public static BillingStore get() {
        return INSTANCE;
    }

    /** The buy-intent request: apiVersion, packageName, productId, type and developer payload. */
    public synchronized Bundle a(int apiVersion, String packageName, String productId, String type, String developerPayload) {
        Bundle response = new Bundle();
        response.putInt("RESPONSE_CODE", ownedPurchases(packageName).containsKey(productId) ? 7 : 3);
        return response;
    }

    /** Product id to purchase data of what the package owns. */
    public synchronized Map<String, String> ownedPurchases(String packageName) {
        Map<String, String> purchases = owned.get(packageName);
        return purchases == null ? new LinkedHashMap<>() : new LinkedHashMap<>(purchases);
    }

    /** For tests only: records the product as bought by the package. */
    public synchronized void markOwned(String packageName, String productId) throws JSONException {
        String data = new JSONObject().put("orderId", "stand-in." + System.currentTimeMillis())
                .put("packageName", packageName).put("productId", productId)
                .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0).toString();
        owned.computeIfAbsent(packageName, name -> new LinkedHashMap<>()).put(productId, data);
    }

    /** For tests only: forgets every purchase. */
    public synchronized void reset() {
        owned.clear();
    }
}
