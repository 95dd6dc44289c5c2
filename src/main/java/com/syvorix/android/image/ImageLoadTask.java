/*
 * Background AsyncTask that finishes an image request that ImageLoader.load could not complete on
 * its own thread. When it was handed an untransformed result and its loader, it only scales and
 * transforms that result. Otherwise it walks the secondary tier's sorted requests, then tries the
 * first tertiary request. Each candidate joins or starts a shared job through engine.getOrLoad and
 * blocks until it completes. applyTransformation then publishes the result to the listener on the
 * UI thread and delivers new results to other loaders. request.task points at this task from
 * construction until it is cancelled, posts its outcome or publishes progress.
 */
package com.syvorix.android.image;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import com.syvorix.android.core.Job;
import com.syvorix.android.core.Key;
import com.syvorix.android.core.LoadException;
import com.syvorix.android.core.LoadRequest;
import com.syvorix.android.core.LoadResult;
import com.syvorix.android.core.Request;
import com.syvorix.android.core.RequestSignature;
import com.syvorix.android.core.ResourceLoader;
import com.syvorix.android.image2.Logs;
import com.syvorix.android.util.ReusableLists;
import com.syvorix.android.application.BaseApplication;

import java.util.ArrayList;
import java.util.Set;

public final class ImageLoadTask extends AsyncTask<Void, LoadResult, LoadException> {
    /**
     * Handed to onImageFailed when loading ends with an error; ImageLoader passes its placeholder,
     * which may be null.
     */
    private final LoadResult fallback;
    private final ImageLoaderEngine engine;
    private final Key source;
    private final Request request;
    private final LoadResult result;
    private final ResourceLoader resultLoader;
    private final ImageLoadListener callback;

    ImageLoadTask(ImageLoaderEngine engine, Key source, Request request, LoadResult fallback, LoadResult result, ResourceLoader loader, ImageLoadListener callback) {
        this.fallback = fallback;
        // result and loader must be both null or both set, because loadImage takes its
        // transformation-only shortcut on that pair; for example, a result with a null loader
        // throws IllegalArgumentException.
        if ((result == null) != (loader == null)) {
            throw new IllegalArgumentException();
        } else {
            this.engine = engine;
            this.source = source;
            this.request = request;
            this.result = result;
            this.resultLoader = loader;
            this.callback = callback;
            request.task = this;
        }
    }

    /**
     * On OutOfMemoryError it asks the application to free memory through onLowMemory, then retries
     * once; a second OutOfMemoryError propagates to the caller.
     */
    private static Bitmap scaleBitmap(Key source, int sampleSize, Bitmap image) {
        try {
            return createScaledBitmap(source, sampleSize, image);
        } catch (OutOfMemoryError e) {
            BaseApplication.getInstance().onLowMemory();
            return createScaledBitmap(source, sampleSize, image);
        }
    }

    /**
     * Returns null on success or on cancellation, otherwise the error of the last attempted load;
     * null also results when neither tier yields a request, so no failure callback fires.
     */
    private LoadException loadImage() {
        LoadResult loaded = this.result;
        if (loaded != null) {
            ResourceLoader loader = this.resultLoader;
            if (loader != null) {
                // commit is true, but applyTransformation skips delivering loaded itself because
                // it is this.result, so only scaled or transformed copies reach other loaders.
                return applyTransformation(loader, loaded, null, true);
            }
        }

        ImageLoaderEngine.acquireAll(this.engine.secondaryLoaders);
        ArrayList<LoadRequest> requests = ReusableLists.LIST_RECYCLER.acquire();
        LoadException error = null;
        try {
            ImageLoaderEngine.collectRequests(this.engine.secondaryLoaders, this.request, true, requests);
            for (int i = 0; i < requests.size(); ++i) {
                LoadRequest loadRequest = requests.get(i);
                if (!ImageLoaderEngine.shouldUseImage(this.request, this.source, loadRequest.request)) {
                    // Ends the secondary pass at the first candidate that shouldUseImage rejects,
                    // without trying the candidates after it.
                    break;
                }

                // A failed load keeps its error and moves on to the next candidate; a null return
                // (success or cancellation) ends the whole load.
                error = this.loadAndDecode(loadRequest);
                if (error == null) {
                    return null;
                }
            }
        } finally {
            ImageLoaderEngine.releaseAll(this.engine.secondaryLoaders);
            ReusableLists.LIST_RECYCLER.release(requests);
        }

        ImageLoaderEngine.acquireAll(this.engine.tertiaryLoaders);
        requests = ReusableLists.LIST_RECYCLER.acquire();
        try {
            // useSampleSize is false here, unlike the secondary pass, and is passed to the sort
            // comparator.
            ImageLoaderEngine.collectRequests(this.engine.tertiaryLoaders, this.request, false, requests);

            // из третичных источников пробуем только первый
            for (int i = 0; i < requests.size() && i <= 0; ++i) {
                // Overwrites any secondary-pass error, so a tertiary failure is the one reported.
                error = this.loadAndDecode(requests.get(i));
                if (error == null) {
                    return null;
                }
            }
        } finally {
            ImageLoaderEngine.releaseAll(this.engine.tertiaryLoaders);
            ReusableLists.LIST_RECYCLER.release(requests);
        }

        return error;
    }

    /**
     * Returns null immediately when cancelled, which loadImage treats like success and stops.
     * Tasks asking for the same signature at the same time can share one job through getOrLoad.
     * The worker thread blocks on the job's completion latch, and an interruption is wrapped in a
     * LoadException.
     */
    private LoadException loadAndDecode(LoadRequest loadRequest) {
        if (this.isCancelled()) {
            return null;
        }
        ImageLoaderEngine.PendingJob pendingJob = engine.getOrLoad(loadRequest);

        try {
            Job job = pendingJob.job;
            job.completion.await();
            job.ensureComplete();
        } catch (InterruptedException e) {
            return new LoadException(e);
        }

        if (pendingJob.job.isSuccessful()) {
            LoadResult loaded = pendingJob.job.getResult();
            // prepareToDraw lets Android build the bitmap's drawing caches early, while still on
            // the background thread.
            if (loaded.drawable instanceof BitmapDrawable) {
                ((BitmapDrawable) loaded.drawable).getBitmap().prepareToDraw();
            }

            // isNew is true only for the caller that started the job. Dependents were fed as
            // listeners and are skipped on delivery.
            return this.applyTransformation(loadRequest.loader, loaded, pendingJob.dependents, pendingJob.isNew);
        }

        Job job = pendingJob.job;
        job.ensureComplete();
        if (job.successful) {
            throw new IllegalStateException("Call isSuccessful() first!");
        }
        return job.error;
    }

    /**
     * Scales, transforms and publishes loaded, then delivers each distinct result to the engine.
     * When cancelled, nothing is published, but loaded is still committed. Scaling happens only
     * for a sized key whose sample size for this request exceeds the loaded one: loaded at 1 and
     * needed at 4 gives a bitmap of getSampledWidth(4) by getSampledHeight(4) and a new signature
     * with sampleSize 4.
     */
    private LoadException applyTransformation(ResourceLoader loader, LoadResult loaded, Set<ResourceLoader> loaderSet, boolean commit) {
        LoadResult scaled;
        LoadResult transformed;
        if (this.isCancelled()) {
            scaled = loaded;
            transformed = scaled;
        } else {
            Drawable drawable = loaded.drawable;
            Key key = loaded.request.key;
            int sampleSize;
            if (drawable instanceof BitmapDrawable && key.hasSize() && (sampleSize = key.getSampleSize(this.request)) > loaded.request.sampleSize) {
                Bitmap bitmap = scaleBitmap(key, sampleSize, ((BitmapDrawable) drawable).getBitmap());
                scaled = new LoadResult(new RequestSignature(sampleSize, loaded.request.key, loaded.request.transformation), new BitmapDrawable(bitmap));
            } else {
                scaled = loaded;
            }

            // запрос требует трансформацию, а результат её ещё не содержит
            if (this.request.transformation != null && scaled.request.transformation == null) {
                Drawable transformedDrawable;
                try {
                    transformedDrawable = this.request.transformation.transform(scaled);
                } catch (LoadException e) {
                    Logs.warn("Error applying transformation " + this.request.transformation + ": " + e, e);
                    // A failed transformation returns before publishing or delivering anything, so
                    // no result from this attempt reaches the listener or other loaders.
                    return e;
                }

                transformed = new LoadResult(new RequestSignature(scaled.request.sampleSize, scaled.request.key, this.request.transformation), transformedDrawable);
            } else {
                transformed = scaled;
            }
            // Calls onProgressUpdate on the UI thread, which hands transformed to onImageLoaded.
            publishProgress(transformed);
        }

        // Only the caller that created the job commits the raw result, and loaderSet keeps out
        // loaders that already took the data as job listeners.
        if (commit && loaded != this.result) {
            engine.deliver(loader, loaded, loaderSet);
        }

        // The identity checks deliver each newly built result once; when no scaling or
        // transformation took place, nothing extra is sent.
        if (scaled != loaded) {
            engine.deliver(loader, scaled, null);
        }

        if (transformed != loaded && transformed != scaled) {
            engine.deliver(loader, transformed, null);
        }

        return null;
    }

    private static Bitmap createScaledBitmap(Key source, int sampleSize, Bitmap image) {
        // The final true turns on bilinear filtering in Bitmap.createScaledBitmap.
        return Bitmap.createScaledBitmap(image, source.getSampledWidth(sampleSize), source.getSampledHeight(sampleSize), true);
    }

    @Override
    protected final LoadException doInBackground(Void... params) {
        return this.loadImage();
    }

    @Override
    protected final void onCancelled() {
        this.request.task = null;
    }

    @Override
    protected final void onPostExecute(LoadException error) {
        // The failure callback fires only when the task was not cancelled and loadImage returned
        // an error.
        this.request.task = null;
        if (!this.isCancelled() && error != null) {
            this.callback.onImageFailed(this.request, this.fallback);
        }

    }

    @Override
    protected final void onProgressUpdate(LoadResult... values) {
        // Clears request.task on the first progress update, even though the task keeps running to
        // onPostExecute.
        this.request.task = null;
        if (!this.isCancelled()) {
            this.callback.onImageLoaded(this.request, values[0]);
        }

    }
}
