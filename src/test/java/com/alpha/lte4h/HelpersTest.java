/*
 * Robolectric tests that pin the exact output of the StringUtils helpers, the fields of a
 * c.e.b.b.y.a built under the app theme, and the z.a purchase signature check. Each test builds
 * its inputs directly, mostly from real Android objects, and compares the results with exact
 * strings, identities or values.
 */
package com.alpha.lte4h;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.os.Parcel;
import android.util.Base64;
import android.util.Xml;
import android.view.ContextThemeWrapper;

import androidx.recyclerview.widget.RecyclerView;

import app.util.StringUtils;

import b.q.z;

import c.e.b.a.e.a.bu1;

import com.google.android.gms.dynamic.ObjectWrapper;

import java.io.StringReader;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.LinkedHashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.xmlpull.v1.XmlPullParser;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    @Test
    public void stringHelpersBuildTheirStrings() throws Exception {
        // For null input, lengthPlus(null, 1) must give 5, and concatFragment must print a null
        // middle as "null", the same text Java string concatenation produces.
        assertEquals(5, StringUtils.lengthPlus(null, 1));
        assertEquals("id=7", StringUtils.concatWithInt(1, "id=", 7));
        assertEquals("abc", StringUtils.concatThreeStrings(1, "a", "b", "c"));
        assertEquals("abcd!", StringUtils.concatFourStrings(1, "a", "b", "c", "d").append('!').toString());
        assertEquals("[null]", StringUtils.concatFragment("[", null, "]"));

        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader("<a/>"));
        // One next() moves the parser onto the <a/> start tag, so the expected string puts that
        // position's description between the prefix and the suffix.
        parser.next();
        StringBuilder position = new StringBuilder("at ");
        assertEquals(position + parser.getPositionDescription() + "!", StringUtils.appendPositionDescription(parser, position, "!"));

        RecyclerView recyclerView = new RecyclerView(RuntimeEnvironment.getApplication());
        String label = StringUtils.appendExceptionLabel(recyclerView, new StringBuilder("x"));
        // Expected label: the given text, a space and the view's toString, then adapter, layout
        // and context, with null shown for the unset adapter and layout.
        assertEquals("x " + recyclerView + ", adapter:null, layout:null, context:" + recyclerView.getContext(), label);
    }

    @Test
    public void remoteExceptionIsLoggedAndParcelInterfaceRead() {
        IllegalStateException cause = new IllegalStateException("gone");
        assertTrue(StringUtils.remoteExceptionWithLog("Remote", cause) != null);
        // The cause passed in must come back as the throwable of the first "Remote" log entry.
        assertSame(cause, ShadowLog.getLogsForTag("Remote").get(0).throwable);

        Object wrapped = new Object();
        Parcel parcel = Parcel.obtain();
        parcel.writeStrongBinder(ObjectWrapper.wrap(wrapped).asBinder());
        // Rewinding to position 0 lets readInterface read the binder just written; unwrap must
        // then return the very object that was wrapped.
        parcel.setDataPosition(0);
        assertSame(wrapped, ObjectWrapper.unwrap(StringUtils.readInterface(parcel)));
    }

    @Test
    public void logAndStoreEntryChecksBeforeStoring() {
        LinkedHashMap<String, bu1> map = new LinkedHashMap<>();
        bu1 value = new bu1();
        StringUtils.logAndStoreEntry("tag", "message", value, "key", map, "mapKey", value);
        assertSame(value, map.get("mapKey"));
        LinkedHashMap<String, bu1> untouched = new LinkedHashMap<>();
        NullPointerException missing = assertThrows(NullPointerException.class,
                () -> StringUtils.logAndStoreEntry("tag", "message", null, "key", untouched, "mapKey", value));
        assertTrue(missing.getMessage().startsWith("key"));
        assertTrue(untouched.isEmpty());
    }

    @Test
    public void elevationOverlaySettingsComeFromTheTheme() {
        // The ContextThemeWrapper applies AppTheme so the constructor sees the app's theme; d must
        // equal the display density exactly.
        c.e.b.b.y.a settings = new c.e.b.b.y.a(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));
        assertFalse(settings.a);
        assertEquals(Color.BLACK, settings.b_4);
        assertEquals(Color.WHITE, settings.c_4);
        assertEquals(RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density, settings.d, 0f);
    }

    @Test
    public void purchaseSignatureMustVerifyAgainstTheKey() throws Exception {
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        String data = "{\"productId\":\"remove_ads\"}";
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(data.getBytes("UTF-8"));
        String signature = Base64.encodeToString(signer.sign(), Base64.DEFAULT);
        String publicKey = Base64.encodeToString(keys.getPublic().getEncoded(), Base64.DEFAULT);

        assertTrue(z.a("remove_ads", publicKey, data, signature));
        // Changing the signed data after signing must make verification fail.
        assertFalse(z.a("remove_ads", publicKey, data.replace("remove", "keep"), signature));
        // An empty signature is caught by the TextUtils.isEmpty check in z.a, which returns false
        // before any decoding.
        assertFalse(z.a("remove_ads", publicKey, data, ""));
        String placeholder = RuntimeEnvironment.getApplication().getString(R.string.licenseKey);
        // The licenseKey resource used as the key must make z.a throw rather than return a result.
        assertThrows(Exception.class, () -> z.a("remove_ads", placeholder, data, signature));
    }
}
