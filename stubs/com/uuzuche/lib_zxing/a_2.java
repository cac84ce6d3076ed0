// Stand-in for the QR library's (obfuscated) display helper: screen size, density and size in dp.
package com.uuzuche.lib_zxing;

import android.content.Context;

public class a_2 {
    /** Screen width in px. */
    public static int a;
    /** Screen height in px. */
    public static int b;
    /** Density. */
    public static float c;
    /** Density dpi. */
    public static int d;
    /** Screen width in dp. */
    public static int e;
    /** Screen height in dp. */
    public static int f;

    /** px to dp. */
    public static int a(Context context, int px) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (px / density + 0.5f);
    }
}
