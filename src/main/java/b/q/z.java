package b.q;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.alpha.lte4h.R;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Static helpers shared by the screens: the ads-removed flag and the launch count in the default
 * preferences, the purchase signature check, logging and a null check.
 */
public class z {
    public static final String KEY_ADS_REMOVED = "ads_removed";

    /**
     * Whether the ad-removal purchase has been recorded.
     */
    public static boolean a(Context context) {
        // This is false until a purchase has been recorded.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_ADS_REMOVED, false);
    }

    public static void a(Context context, boolean adsRemoved) {
        // apply writes to disk later, but a() sees the new value at once.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(KEY_ADS_REMOVED, adsRemoved).apply();
    }

    /**
     * Stores the launch count where MainActivity reads it.
     */
    public static void e(Context context, int openCount) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(context.getString(R.string.key_open_state), openCount).apply();
    }

    /**
     * Verifies the purchase data's SHA1withRSA signature against the Base64 X.509 public key.
     * Anything missing, or a key or signature that does not decode, throws or returns false.
     */
    public static boolean a(String productId, String base64PublicKey, String signedData, String signature) throws Exception {
        // Any empty argument returns false before anything is decoded.
        if (TextUtils.isEmpty(productId) || TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            return false;
        }
        PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
        Signature verifier = Signature.getInstance("SHA1withRSA");
        verifier.initVerify(publicKey);
        // The signature covers the UTF-8 bytes of signedData exactly as given, so any change to
        // the text fails verification.
        verifier.update(signedData.getBytes("UTF-8"));
        return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
    }

    public static void c(String tag, Throwable throwable) {
        // String.valueOf logs the text "null" when the throwable has no message.
        Log.e(tag, String.valueOf(throwable.getMessage()), throwable);
    }

    /**
     * Returns the value, or throws a NullPointerException naming it when it is null.
     */
    public static <T> T a(T value, String name) {
        if (value == null) {
            throw new NullPointerException(name + " must not be null");
        }
        return value;
    }
}
