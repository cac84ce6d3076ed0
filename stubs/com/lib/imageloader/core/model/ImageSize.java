// Stand-in for the image-loader library's ImageSize: an immutable width x height.
package com.lib.imageloader.core.model;

public class ImageSize {
    private final int width;
    private final int height;

    public ImageSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
