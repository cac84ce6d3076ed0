// Stand-in for the image loader's (obfuscated) queue order of load tasks, mapped onto
// universal-image-loader's QueueProcessingType.
package com.c.a.b.a;

import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

public enum j {
    FIFO(QueueProcessingType.FIFO),
    LIFO(QueueProcessingType.LIFO);

    public final QueueProcessingType type;

    j(QueueProcessingType type) {
        this.type = type;
    }
}
