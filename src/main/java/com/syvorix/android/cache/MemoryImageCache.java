/*
 * Keeps loaded images in memory, in an LRU map keyed by request signature plus an index from each
 * request key to the signatures cached under it. onResult stores a result in both. load uses the
 * index to list the cached signatures that match a request, and the job from createJob reads the
 * result back from the LRU map. entryRemoved prunes the index whenever an entry leaves the map,
 * and the lifecycle callbacks widen, restore or shrink the size limit.
 */
package com.syvorix.android.cache;

import android.content.ComponentCallbacks2;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;

import androidx.collection.LruCache;

import com.syvorix.android.image.ImageLoaderEngine;
import com.syvorix.android.core.Job;
import com.syvorix.android.core.Key;
import com.syvorix.android.core.LoadException;
import com.syvorix.android.core.LoadResult;
import com.syvorix.android.core.Request;
import com.syvorix.android.core.RequestSignature;
import com.syvorix.android.core.ResourceLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * In memory cache for loaded images
 */
public final class MemoryImageCache extends ResourceLoader {

    /**
     * Limit in bytes, restored by onStop and used as the base for trimming.
     */
    private final int maxSize;
    /**
     * Guarded by its own monitor; each list holds distinct signatures, and an empty list is
     * removed rather than kept.
     */
    final Map<Key, List<RequestSignature>> imagesByGroup;
    final LruCache<RequestSignature, LoadResult> lruCache;

    /**
     * Creates a memory cache
     *
     * @param maxSize        maximum cache size in bytes
     */
    public MemoryImageCache(int maxSize) {
        super(true, true);
        this.maxSize = maxSize;
        imagesByGroup = new HashMap<>();
        // The capacity is counted in the units sizeOf returns, which are bytes for bitmaps.
        lruCache = new LruCache<RequestSignature, LoadResult>(maxSize) {
            @Override
            public final void entryRemoved(boolean evicted, RequestSignature key, LoadResult result, LoadResult newValue) {
                // A null newValue means the entry left the map rather than being replaced, so only
                // then is its signature dropped from the index. The monitor is reentrant, so
                // evictions caused by the put inside onResult can take it again.
                if (newValue == null) {
                    synchronized (imagesByGroup) {
                        List<RequestSignature> images = imagesByGroup.get(key.key);
                        if (images != null) {
                            images.remove(key);
                            if (images.isEmpty())
                                imagesByGroup.remove(key.key);
                        }
                    }
                }
            }

            @Override
            public final int sizeOf(RequestSignature signature, LoadResult result) {
                if (result.drawable instanceof BitmapDrawable) {
                    final BitmapDrawable b = (BitmapDrawable) result.drawable;
                    // From KitKat the allocation size is used, which can exceed the byte count
                    // when a bitmap reuses a larger buffer.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                        return b.getBitmap().getAllocationByteCount();
                    else
                        return b.getBitmap().getByteCount();
                }
                // Any other drawable counts as a flat 100.
                return 100;
            }
        };
    }

    @Override
    public void onStart() {
        // While started, nothing is evicted for size; onStop brings back maxSize, which trims the
        // map down to it.
        lruCache.resize(Integer.MAX_VALUE);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // The higher the level, the smaller the share of the cache that is kept
        final float keptShare = level >= ComponentCallbacks2.TRIM_MEMORY_MODERATE ? 0 : level >= ComponentCallbacks2.TRIM_MEMORY_BACKGROUND ? 0.15f : 0.2f;
        // With a maxSize of 10,000,000, level 50 keeps 1,500,000 bytes and level 70 empties
        // the cache. The limit itself is unchanged, so later puts can grow the cache again.
        lruCache.trimToSize((int) (maxSize * keptShare));
    }

    @Override
    public void onResult(LoadResult result) {
        synchronized (imagesByGroup) {
            List<RequestSignature> images = imagesByGroup.get(result.request.key);
            if (images == null)
                imagesByGroup.put(result.request.key, images = new ArrayList<>(3));
            // Caching the same signature again only replaces its value, and entryRemoved keeps its
            // index entry because newValue is not null.
            if (!images.contains(result.request))
                images.add(result.request);
            lruCache.put(result.request, result);
        }
    }

    @Override
    public void load(List<Key> keysToLoad, List<RequestSignature> imagesToLoad, Request request) {
        for (int i = 0; i < keysToLoad.size(); i++) {
            // The lock is taken once per key, so the index can change between keys.
            synchronized (imagesByGroup) {
                final List<RequestSignature> images = imagesByGroup.get(keysToLoad.get(i));
                if (images != null) {
                    for (int j = 0; j < images.size(); j++) {
                        final RequestSignature r = images.get(j);
                        if (matches(r, request)) {
                            imagesToLoad.add(r);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onStop() {
        lruCache.resize(maxSize);
    }

    @Override
    public Job createJob() {
        return new Job() {
            @Override
            public LoadResult run(ImageLoaderEngine engine, RequestSignature request) throws LoadException {
                // A signature listed by load may have been evicted since then, and that case ends
                // here as a LoadException.
                LoadResult result = lruCache.get(request);
                if (result == null)
                    throw new LoadException("Image " + request + " not in cache");
                else
                    return result;
            }
        };
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The size is never below -1, so every entry is evicted, and entryRemoved empties the
        // index along the way.
        lruCache.trimToSize(-1);
    }
}
