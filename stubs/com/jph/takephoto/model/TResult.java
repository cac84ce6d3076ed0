// Stand-in for the TakePhoto library's result (com.jph.takephoto.model.TResult).
package com.jph.takephoto.model;

import java.util.ArrayList;

public class TResult {
    private final ArrayList<TImage> images;

    public TResult(ArrayList<TImage> images) {
        this.images = images;
    }

    /** The first picked image, or null when none. */
    public TImage getImage() {
        return images.isEmpty() ? null : images.get(0);
    }
}
