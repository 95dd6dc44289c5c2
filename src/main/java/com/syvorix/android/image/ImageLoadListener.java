/*
 * Callbacks for an image request: onImageReady with a possibly null placeholder, then
 * onImageLoaded per result, or onImageFailed with the fallback.
 */
package com.syvorix.android.image;

import com.syvorix.android.core.LoadResult;
import com.syvorix.android.core.Request;

public interface ImageLoadListener {

    void onImageLoaded(Request request, LoadResult result);

    void onImageFailed(Request request, LoadResult result);

    void onImageReady(Request request, LoadResult result);

}
