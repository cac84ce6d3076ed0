// Stand-in for the image loader's (obfuscated) listener with empty callbacks, to override selectively.
package com.c.a.b.a;

import android.graphics.Bitmap;
import android.view.View;

public class k implements d_2 {
    @Override
    public void a(String imageUri, View view) {
    }

    @Override
    public void a(String imageUri, View view, b_2 failReason) {
    }

    @Override
    public void a(String imageUri, View view, Bitmap loadedImage) {
    }

    @Override
    public void b(String imageUri, View view) {
    }
}
