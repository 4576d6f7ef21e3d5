/*
 * Static helpers that resolve one theme attribute from the context into a colour or float,
 * returning 0 when the theme does not define it.
 */
package vn.com.cyretro.materialratingbar.internal;

import android.content.Context;
import android.content.res.TypedArray;

public class ThemeUtils {

    private ThemeUtils() { }

    public static int getColorFromAttrRes(int attr, Context context) {
        TypedArray ta = context.obtainStyledAttributes(new int[]{attr});
        try {
            return ta.getColor(0, 0);
        } finally {
            // Recycling in finally releases the TypedArray even if reading the value throws.
            ta.recycle();
        }
    }

    public static float getFloatFromAttrRes(int attr, Context context) {
        TypedArray ta = context.obtainStyledAttributes(new int[]{attr});
        try {
            return ta.getFloat(0, 0);
        } finally {
            ta.recycle();
        }
    }
}
