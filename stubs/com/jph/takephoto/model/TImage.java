// Stand-in for the TakePhoto library's picked image (com.jph.takephoto.model.TImage).
package com.jph.takephoto.model;

public class TImage {
    private final String originalPath;

    public TImage(String originalPath) {
        this.originalPath = originalPath;
    }

    /** Path of a local file holding the picked image. */
    public String getOriginalPath() {
        return originalPath;
    }
}
