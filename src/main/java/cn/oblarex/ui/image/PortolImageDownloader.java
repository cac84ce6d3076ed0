package cn.oblarex.ui.image;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

/**
 * Fetches the portal's images (http(s), files, content, assets, drawables) for the image loader.
 */
public class PortolImageDownloader extends BaseImageDownloader {

    public PortolImageDownloader(Context context) {
        super(context);
    }
}
