// Stand-in for Fresco's entry point: the real library loads native code that fails under
// Robolectric. Images of SimpleDraweeView are shown by the image loader instead.
package com.facebook.drawee.backends.pipeline;

import android.content.Context;

public class Fresco {
    static Context context;

    public static void initialize(Context context) {
        Fresco.context = context.getApplicationContext();
    }
}
