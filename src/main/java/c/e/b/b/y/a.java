package c.e.b.b.y;

import android.content.Context;

import b.q.z;

import com.google.android.material.R;

/**
 * Reads the elevation overlay settings from the theme.
 */
public class a {
    public final boolean a;
    public final int b_4;
    public final int c_4;
    public final float d;

    public a(Context context) {
        a = z.a(context, R.attr.elevationOverlayEnabled, false);
        b_4 = z.a(context, R.attr.elevationOverlayColor, 0);
        c_4 = z.a(context, R.attr.colorSurface, 0);
        d = context.getResources().getDisplayMetrics().density;
    }
}
