package c.e.b.b.y;

import android.content.Context;

import b.q.z;

import c.e.b.b.b_2;

/**
 * Reads the elevation overlay settings from the theme.
 */
public class a {
    public final boolean a;
    public final int b_4;
    public final int c_4;
    public final float d;

    public a(Context context) {
        a = z.a(context, b_2.elevationOverlayEnabled, false);
        b_4 = z.a(context, b_2.elevationOverlayColor, 0);
        c_4 = z.a(context, b_2.colorSurface, 0);
        d = context.getResources().getDisplayMetrics().density;
    }
}
