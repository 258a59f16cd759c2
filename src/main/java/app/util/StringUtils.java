package app.util;

import android.os.Parcel;
import android.os.RemoteException;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import b.q.z;

import c.e.b.a.e.a.bu1;

import com.google.android.gms.dynamic.IObjectWrapper;

import java.util.LinkedHashMap;

import org.xmlpull.v1.XmlPullParser;

/**
 * Static helpers for string building, remote exceptions, parcel reading and map entries.
 */
public class StringUtils {

	/**
	 * Returns the length of the string representation of the given string plus an integer offset.
	 */
	public static int lengthPlus(String obj, int offset) {
		// String.valueOf(null) gives "null", so a null obj returns 4 + offset.
		return String.valueOf(obj).length() + offset;
	}

	/**
	 * Logs the throwable under the given tag and returns a new RemoteException.
	 */
	public static RemoteException remoteExceptionWithLog(String tag, Throwable throwable) {
		z.c(tag, throwable);
		return new RemoteException();
	}

	/**
	 * Reads an interface from the parcel's strong binder, recycles
	 * the parcel and returns the interface.
	 */
	public static IObjectWrapper readInterface(Parcel parcel) {
		// The parcel is recycled here, so the caller must not read from it afterwards.
		IObjectWrapper interfaceCast = IObjectWrapper.Stub.asInterface(parcel.readStrongBinder());
		parcel.recycle();
		return interfaceCast;
	}

	/**
	 * Creates a StringBuilder with a given capacity, appends a prefix and an integer and returns the string.
	 */
	public static String concatWithInt(int capacity, String prefix, int value) {
		// capacity is only the starting size; longer output still fits because the builder grows.
		return new StringBuilder(capacity).append(prefix).append(value).toString();
	}

	/**
	 * Creates a StringBuilder with a given capacity, appends two strings and returns the string.
	 */
	public static String concatStrings(int capacity, String first, String second) {
		return new StringBuilder(capacity).append(first).append(second).toString();
	}

	/**
	 * Creates a StringBuilder with a given capacity, appends three strings and returns the string.
	 */
	public static String concatThreeStrings(int capacity, String first, String second, String third) {
		return new StringBuilder(capacity).append(first).append(second).append(third).toString();
	}

	/**
	 * Appends the exception label of a RecyclerView to the provided StringBuilder
	 * and returns the resulting string.
	 */
	public static String appendExceptionLabel(RecyclerView recyclerView, StringBuilder sb) {
		// The passed builder is changed in place, and its full content is returned.
		sb.append(" ").append(recyclerView).append(", adapter:").append(recyclerView.getAdapter())
				.append(", layout:").append(recyclerView.getLayoutManager()).append(", context:").append(recyclerView.getContext());
		return sb.toString();
	}

	/**
	 * Concatenates a prefix, the fragment's string form and a suffix.
	 */
	public static String concatFragment(String prefix, Fragment fragment, String suffix) {
		// A null fragment or string becomes "null" in the result.
		return prefix + fragment + suffix;
	}

	/**
	 * Concatenates two strings.
	 */
	public static String concat(String str1, String str2) {
		return str1 + str2;
	}

	/**
	 * Appends the position description of an XmlPullParser to the provided StringBuilder
	 * followed by the given text and returns the resulting string.
	 */
	public static String appendPositionDescription(XmlPullParser parser, StringBuilder sb, String prefix) {
		sb.append(parser.getPositionDescription());
		sb.append(prefix);
		return sb.toString();
	}

	/**
	 * Returns a StringBuilder of the provided capacity and appends four strings.
	 */
	public static StringBuilder concatFourStrings(int capacity, String str1, String str2, String str3, String str4) {
		// This returns the builder rather than a String, so callers can keep appending.
		return new StringBuilder(capacity).append(str1).append(str2).append(str3).append(str4);
	}

	/**
	 * Returns a new StringBuilder with the given initial string.
	 */
	public static StringBuilder newBuilder(String initialString) {
		// A null initialString appends "null".
		return new StringBuilder().append(initialString);
	}

	/**
	 * Passes the first two argument pairs to z.a, then puts the value into the map under the given key.
	 */
	public static void logAndStoreEntry(String tag, String message, bu1 bu1Obj, String key, LinkedHashMap map, String mapKey, bu1 bu1ObjForAdd) {
		// Both z.a calls run before the map is changed. The map entry uses mapKey and
		// bu1ObjForAdd, not key or bu1Obj.
		z.a(tag, message);
		z.a(bu1Obj, key);
		map.put(mapKey, bu1ObjForAdd);
	}
}
