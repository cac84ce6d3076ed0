// Stand-in for the image loader's (obfuscated) loading listener: started, failed, complete, cancelled.
package com.c.a.b.a;

import android.graphics.Bitmap;
import android.view.View;

public interface d_2 {
    /** Loading started. */
    void a(String imageUri, View view);

    /** Loading failed. */
    void a(String imageUri, View view, b_2 failReason);

    /** Loading finished with the image. */
    void a(String imageUri, View view, Bitmap loadedImage);

    /** Loading cancelled. */
    void b(String imageUri, View view);
}
