// Stand-in for the in-app billing helper library's purchase cache (see c_2.java): product id to
// purchase info, kept in the default shared preferences under one key.
package c.c.a.a.a;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class b_2 {
    public final HashMap<String, e> b = new HashMap<>();
    private final SharedPreferences preferences;
    private final String key;

    public b_2(Context context, String key) {
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
        this.key = key;
        g();
    }

    /** Reloads the cache from the preferences. */
    public void g() {
        b.clear();
        try {
            JSONObject stored = new JSONObject(preferences.getString(key, "{}"));
            for (Iterator<String> ids = stored.keys(); ids.hasNext(); ) {
                String id = ids.next();
                JSONObject entry = stored.getJSONObject(id);
                b.put(id, new e(entry.getString("data"), entry.getString("signature")));
            }
        } catch (JSONException ex) {
            Log.e("iabv3", "Unreadable purchase cache " + key, ex);
        }
    }

    /** Records a purchase and saves the cache. */
    public void a(String productId, String data, String signature) {
        b.put(productId, new e(data, signature));
        try {
            JSONObject stored = new JSONObject();
            for (Map.Entry<String, e> entry : b.entrySet()) {
                stored.put(entry.getKey(), new JSONObject().put("data", entry.getValue().responseData).put("signature", entry.getValue().signature));
            }
            preferences.edit().putString(key, stored.toString()).apply();
        } catch (JSONException ex) {
            Log.e("iabv3", "Cannot save purchase cache " + key, ex);
        }
    }
}
