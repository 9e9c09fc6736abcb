package com.lanrenia.sdk.image;

import android.view.View;

import com.lanrenia.sdk.util.Logger;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Image loading listener that logs failed loads; the display options show the fallback image.
 */
public class ImageLoadListener extends SimpleImageLoadingListener {

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        Logger.error("image load failed: " + imageUri + ", " + failReason.getType()
                + (failReason.getCause() != null ? ", " + failReason.getCause() : ""));
    }
}
