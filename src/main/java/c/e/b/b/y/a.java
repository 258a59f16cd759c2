/*
 * Resolves, once per construction, whether elevation overlays are enabled, the overlay and surface
 * colors, and the display density from a context, holding them in final fields.
 */
package c.e.b.b.y;

import android.content.Context;

import com.google.android.material.R;
import com.google.android.material.color.MaterialColors;
import com.google.android.material.resources.MaterialAttributes;

/**
 * Reads the elevation overlay settings from the theme.
 */
public class a {
    public final boolean a;
    public final int b_4;
    public final int c_4;
    public final float d;

    public a(Context context) {
        // Falls back to false when the theme lacks the attribute; both colors below fall back to
        // 0.
        a = MaterialAttributes.resolveBoolean(context, R.attr.elevationOverlayEnabled, false);
        b_4 = MaterialColors.getColor(context, R.attr.elevationOverlayColor, 0);
        c_4 = MaterialColors.getColor(context, R.attr.colorSurface, 0);
        d = context.getResources().getDisplayMetrics().density;
    }
}
