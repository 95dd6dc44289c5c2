/*
 * Application-wide singleton that runs image loading. getEngine builds the ImageLoaderEngine
 * lazily with memory, soft-reference, disk, stream, drawable and resource loaders. load picks the
 * best key for a request, then tries primary loaders synchronously on the calling thread. If they
 * do not fully satisfy it, load reports a placeholder through onImageReady and hands the rest to
 * an ImageLoadTask on the engine executor. Memory-pressure callbacks are forwarded to every loader
 * tier once the engine exists.
 */
package com.syvorix.android.image;

import com.syvorix.android.core.Job;
import com.syvorix.android.core.Key;
import com.syvorix.android.core.LoadRequest;
import com.syvorix.android.core.LoadResult;
import com.syvorix.android.core.Request;
import com.syvorix.android.core.RequestSignature;
import com.syvorix.android.core.ResourceLoader;
import com.syvorix.android.cache.BitmapResourceLoader;
import com.syvorix.android.cache.DiskCacheLoader;
import com.syvorix.android.cache.DrawableKeyLoader;
import com.syvorix.android.cache.MemoryImageCache;
import com.syvorix.android.cache.SoftBitmapCache;
import com.syvorix.android.cache.StreamLoader;
import com.syvorix.android.resource.DrawableKey;
import com.syvorix.android.image2.BitmapComparator;
import com.syvorix.android.image2.MemoryCacheSizer;
import com.syvorix.android.util.ReusableLists;
import com.syvorix.android.application.ApplicationInterface;
import com.syvorix.android.application.BaseApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class ImageLoader extends ApplicationInterface {
    /**
     * Set by the constructor; a second construction throws, and getInstance throws until the first
     * one exists.
     */
    private static ImageLoader instance;
    private DiskCacheLoader cache;
    private ImageLoaderEngine engine;

    public ImageLoader(BaseApplication application) {
        super(application);
        if (instance != null) {
            throw new IllegalStateException("Application interfaces must be single-instance!");
        }
        instance = this;
    }

    public static ImageLoader getInstance() {
        ImageLoader current = instance;
        if (current == null) {
            throw new BaseApplication.ApplicationNotFoundException(ImageLoader.class);
        }
        return current;
    }

    /**
     * Synchronized so the disk cache, in the ImageLoaderCache folder under the app cache
     * directory, is created once.
     */
    private synchronized DiskCacheLoader getCache() {
        if (this.cache == null) {
            this.cache = new DiskCacheLoader(DiskCacheLoader.diskCacheSize, new File(this.application.getCacheDir(), "ImageLoaderCache"));
        }
        return this.cache;
    }

    /**
     * Built on first call and reused afterwards; load, but not the memory callbacks, triggers
     * construction.
     */
    public final ImageLoaderEngine getEngine() {
        if (this.engine == null) {
            // создание ImageLoaderEngine
            MemoryImageCache memoryCache = new MemoryImageCache((new MemoryCacheSizer(this.application)).cacheSize);
            SoftBitmapCache softCache = new SoftBitmapCache();
            // addLoader sorts each loader into a tier by its flags. Within a tier, the order of
            // these calls is the list order.
            this.engine = new ImageLoaderEngine().addLoader(memoryCache)
                    .addLoader(softCache)
                    .addLoader(this.getCache())
                    .addLoader(new StreamLoader.SaveStreamLoader())
                    .addLoader(new StreamLoader.PassStreamLoader())
                    .addLoader(new DrawableKeyLoader())
                    .addLoader(new BitmapResourceLoader(this.application.getResources()));
        }
        return this.engine;
    }

    @Override
    public final void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Reads the field without creating the engine, so a trim before any load does nothing.
        ImageLoaderEngine current = this.engine;
        if (current != null) {
            ImageLoaderEngine.trimMemory(current.primaryLoaders, level);
            ImageLoaderEngine.trimMemory(current.secondaryLoaders, level);
            ImageLoaderEngine.trimMemory(current.tertiaryLoaders, level);
        }
    }

    /**
     * With an empty key list, onImageLoaded gets a null result and no task starts. A DrawableKey
     * with no transformation is answered at once. Otherwise only the first successful primary
     * result is examined before the background task takes over.
     */
    public final void load(ImageLoadListener callback, Request request) {
        ImageLoaderEngine engine = this.getEngine();
        if (request.image.requests.isEmpty()) {
            callback.onImageLoaded(request, null);
            return;
        }
        List<Key> keys = request.image.requests;
        Comparator<Key> comparator = new BitmapComparator(request);
        Key key = null;

        // выбираем наименьший ключ по компаратору
        for (int index = 0; index < keys.size(); ++index) {
            Key currentKey = keys.get(index);
            // Only a strictly smaller key replaces the current one, so on a tie (compare equals 0)
            // the earlier key in the list is kept.
            if (key == null || comparator.compare(key, currentKey) > 0) {
                key = currentKey;
            }
        }

        if (request.transformation == null && key instanceof DrawableKey) {
            // Answered directly from the key's drawable with sample size 1; no loader, job or task
            // is involved.
            callback.onImageLoaded(request, new LoadResult(new RequestSignature(1, key, null), ((DrawableKey) key).drawable));
            return;
        }

        // промежуточный результат, показываемый до окончания загрузки
        LoadResult placeholder = null;
        // результат, к которому ещё нужно применить трансформацию
        LoadResult untransformed = null;
        ResourceLoader loaderToApplyTransformation = null;
        ArrayList<LoadRequest> requests = ReusableLists.LIST_RECYCLER.acquire();
        // Every acquire here is paired with releaseAll's release in the finally.
        ImageLoaderEngine.acquireAll(engine.primaryLoaders);
        try {
            ImageLoaderEngine.collectRequests(engine.primaryLoaders, request, true, requests);
            for (int index = 0; index < requests.size(); ++index) {
                LoadRequest loadRequest = requests.get(index);
                boolean transformationMatches;
                // Only a request that wants a transformation, paired with a candidate lacking one,
                // counts as a mismatch; a request with no transformation matches every candidate.
                if (request.transformation != null && loadRequest.request.transformation == null) {
                    transformationMatches = false;
                } else {
                    transformationMatches = true;
                }

                boolean shouldUseImage = ImageLoaderEngine.shouldUseImage(request, key, loadRequest.request);
                Job job = loadRequest.loader.createJob();
                // Primary jobs run on the caller's thread here; a failed job just moves on to the
                // next candidate.
                job.start(engine, loadRequest.request);
                if (!job.isSuccessful()) {
                    continue;
                }

                LoadResult result = job.getResult();
                // Each successful primary result is shared with the other loaders in its tier,
                // whether or not it is used.
                engine.deliver(loadRequest.loader, result, null);
                if (shouldUseImage && transformationMatches) {
                    callback.onImageLoaded(request, result);
                    return;
                }
                // The right size without the transformation becomes the pair that ImageLoadTask
                // only needs to transform. The right transformation at a lesser size becomes a
                // placeholder, and a result that fits neither way is dropped. The loop stops after
                // the first successful result either way.
                if (shouldUseImage) {
                    // подходящий размер, но без нужной трансформации
                    loaderToApplyTransformation = loadRequest.loader;
                    untransformed = result;
                } else if (transformationMatches) {
                    placeholder = result;
                }
                break;
            }
        } finally {
            ImageLoaderEngine.releaseAll(engine.primaryLoaders);
            ReusableLists.LIST_RECYCLER.release(requests);
        }

        // placeholder may be null here.
        callback.onImageReady(request, placeholder);
        (new ImageLoadTask(engine, key, request, placeholder, untransformed, loaderToApplyTransformation, callback)).executeOnExecutor(ImageLoaderEngine.executor, new Void[0]);
    }

    @Override
    public final void onLowMemory() {
        super.onLowMemory();
        ImageLoaderEngine current = this.engine;
        if (current != null) {
            // Calls onDestroy on every loader in all three tiers, and does nothing if the engine
            // was never built.
            ImageLoaderEngine.destroyAll(current.primaryLoaders);
            ImageLoaderEngine.destroyAll(current.secondaryLoaders);
            ImageLoaderEngine.destroyAll(current.tertiaryLoaders);
        }

    }
}
