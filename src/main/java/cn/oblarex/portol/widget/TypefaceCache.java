/*
 * Keeps one Typeface per asset path in a static table shared by all callers.
 */
package cn.oblarex.portol.widget;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

public class TypefaceCache {

    private static Hashtable<String, Typeface> cache = new Hashtable<String, Typeface>();

    public static Typeface getTypeface(final String assetPath, final Context context) {
        Typeface tf = cache.get(assetPath);
        if (tf == null) {
            try {
                // A failed load returns null without caching anything, so the next call for that
                // path tries again.
                tf = Typeface.createFromAsset(context.getAssets(), assetPath);
            } catch (Exception e) {
                return null;
            }

            cache.put(assetPath, tf);
        }
        return tf;
    }

    public static void clearCache() {
        if (cache != null) {
            cache.clear();
        }
    }
}
