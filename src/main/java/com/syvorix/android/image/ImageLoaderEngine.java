/*
 * Holds resource loaders in three tiers and coordinates loads across them. addLoader sorts loaders
 * by their flags: loadsImmediately goes to primary, local to secondary, and all others to
 * tertiary. collectRequests asks each loader of a tier which signatures it can serve, checks their
 * transformations and sorts them by priority. getOrLoad starts a job, or joins one already
 * starting for the same signature, and attaches other loaders as data consumers. deliver fans each
 * finished result out to the other loaders. Callers wrap tier use in acquireAll and releaseAll.
 */
package com.syvorix.android.image;

import com.syvorix.android.core.Job;
import com.syvorix.android.core.Key;
import com.syvorix.android.core.LoadRequest;
import com.syvorix.android.core.LoadResult;
import com.syvorix.android.core.Request;
import com.syvorix.android.core.RequestSignature;
import com.syvorix.android.core.ResourceLoader;
import com.syvorix.android.image2.DataConsumer;
import com.syvorix.android.image2.BitmapComparator;
import com.syvorix.android.image2.ImagePriorityComparator;
import com.syvorix.android.image2.DrawableLoader;
import com.syvorix.android.util.ReusableLists;
import com.syvorix.util.MathUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class ImageLoaderEngine {
    private static final int cpuCount = Runtime.getRuntime().availableProcessors();
    /**
     * Maximum pool size, derived through MathUtils.clamp from the processor count less one and the
     * constants 2 and 4.
     */
    private static final int maxThreads = MathUtils.clamp(2, 4, cpuCount - 1);
    private static final ThreadFactory threadFactory = new ThreadFactory() {
        private final AtomicInteger threadCounter = new AtomicInteger(1);

        @Override
        public final Thread newThread(Runnable runnable) {
            // The counter starts at 1, so threads are named "ImageLoader thread #1", "#2", and so
            // on.
            return new Thread(runnable, "ImageLoader thread #" + this.threadCounter.getAndIncrement());
        }
    };
    static final Executor executor;
    final List<ResourceLoader> primaryLoaders = new ArrayList<ResourceLoader>();// (первичные)
    final List<ResourceLoader> secondaryLoaders = new ArrayList<ResourceLoader>();// (вторичные)
    final List<ResourceLoader> tertiaryLoaders = new ArrayList<ResourceLoader>();// (третичные)
    /**
     * Guarded by synchronizing on the map itself. An entry lives only while its job is being
     * started, so callers arriving after that create a fresh job.
     */
    private final Map<RequestSignature, Job> inFlight = new HashMap<RequestSignature, Job>();

    public static Executor getExecutor() {
        return executor;
    }

    /**
     * Acquires each loader. Callers pair this with releaseAll in a finally.
     */
    static void acquireAll(List<ResourceLoader> loaders) {
        for(int i = 0; i < loaders.size(); ++i) {
            loaders.get(i).acquire();
        }
    }

    static void trimMemory(List<ResourceLoader> loaders, int level) {
        for(int i = 0; i < loaders.size(); ++i) {
            loaders.get(i).onTrimMemory(level);
        }
    }

    /**
     * Appends to requests without clearing it; callers pass a freshly acquired list. The
     * signatures list is cleared after each loader, so each signature is paired with the loader
     * that produced it. Throws IllegalStateException if a loader offers a transformation that was
     * not requested, or one that does not match the request.
     */
    static void collectRequests(List<ResourceLoader> loaders, Request request, boolean useSampleSize, List<LoadRequest> requests) {
        ArrayList<RequestSignature> signatures = ReusableLists.LIST_RECYCLER.acquire();

        try {
            for(int loaderIndex = 0; loaderIndex < loaders.size(); ++loaderIndex) {
                ResourceLoader loader = loaders.get(loaderIndex);
                // загрузчик добавляет подписи доступных ему ресурсов
                loader.load(request.image.requests, signatures, request);
                // собираем запросы для последующей обработки
                for(int i = 0; i < signatures.size(); ++i) {
                    requests.add(new LoadRequest(loader, signatures.get(i)));
                }

                signatures.clear();
            }
        } finally {
            ReusableLists.LIST_RECYCLER.release(signatures);
        }

        for(int i = 0; i < requests.size(); ++i) {
            // собранные запросы
            LoadRequest loadRequest = requests.get(i);

            if (request.transformation == null && loadRequest.request.transformation != null) {
                throw new IllegalStateException("I requested an image without transformation, " + loadRequest.request.transformation + " given instead for image " + loadRequest);
            }

            if (request.transformation != null && loadRequest.request.transformation != null && !request.transformation.matches(loadRequest.request.transformation)) {
                throw new IllegalStateException("I requested an image with the transformation " + request.transformation + ", " + loadRequest.request.transformation + " given instead for image " + loadRequest);
            }
        }

        Collections.sort(requests, new ImagePriorityComparator(request, useSampleSize));
    }

    private static void dispatchResult(List<ResourceLoader> loaders, ResourceLoader loader, Set<ResourceLoader> loaderSet, LoadResult result) {
        for(int i = 0; i < loaders.size(); ++i) {
            ResourceLoader current = loaders.get(i);
            // Skips the loader that produced the result and any loader in loaderSet; a null
            // loaderSet skips only the producer.
            if (current != loader && (loaderSet == null || !loaderSet.contains(current))) {
                current.onResult(result);
            }
        }
    }

    /**
     * createFetcher returning null means the loader takes no data from this job. Each non-null
     * consumer becomes a job listener, and its loader is recorded in attached so deliver can later
     * leave it out.
     */
    private static void attachConsumers(Set<ResourceLoader> attached, List<ResourceLoader> loaders, LoadRequest request, DrawableLoader observableJob) {
        for(int i = 0; i < loaders.size(); ++i) {

            ResourceLoader loader = loaders.get(i);
            // пропускаем загрузчик самого запроса
            if (loader != request.loader) {
                // создаем потребителя данных
                DataConsumer consumer = loader.createFetcher(request.request);
                if (consumer != null) {
                    observableJob.listeners.add(consumer);
                    attached.add(loader);
                }
            }
        }
    }

    /**
     * An unsized requested key accepts any candidate, and an unsized candidate for a sized key is
     * rejected. If the best key at its own sample size fails isLargeEnough, nothing better exists
     * and the candidate is accepted. Otherwise the candidate must pass isLargeEnough at its own
     * sample size.
     */
    static boolean shouldUseImage(Request request, Key key, RequestSignature requestSignature) {
        if (!key.hasSize()) {
            return true;
        } else if (!requestSignature.key.hasSize()) {
            return false;
        } else {
            int sampleSize = key.getSampleSize(request);
            if (!BitmapComparator.isLargeEnough(key, request.width, request.height, sampleSize)) {
                return true;
            } else {
                return BitmapComparator.isLargeEnough(requestSignature.key, request.width, request.height, requestSignature.sampleSize);
            }
        }
    }

    static void releaseAll(List<ResourceLoader> loaders) {
        for(int i = 0; i < loaders.size(); ++i) {
            loaders.get(i).release();
        }

    }

    static void destroyAll(List<ResourceLoader> loaders) {
        for(int i = 0; i < loaders.size(); ++i) {
            loaders.get(i).onDestroy();
        }
    }

    public final ImageLoaderEngine.PendingJob getOrLoad(LoadRequest request) {
        Job job;
        boolean isNew;
        synchronized (this.inFlight) {
            // ищем уже запущенную загрузку ресурса
            job = this.inFlight.get(request.request);
            // The first caller for a signature creates the job and is marked isNew; later callers
            // join it and do not start it.
            if (job == null) {
                job = request.loader.createJob();
                this.inFlight.put(request.request, job);
                isNew = true;
            } else {
                isNew = false;
            }
        }

        HashSet<ResourceLoader> loaderSet = null;
        if (isNew) {
            try {
                if (job instanceof DrawableLoader) {
                    DrawableLoader observableJob = (DrawableLoader) job;
                    loaderSet = new HashSet<ResourceLoader>();
                    List<ResourceLoader> loaderList;
                    // A job from an immediate or local loader feeds only primary loaders; any
                    // other job feeds both primary and secondary loaders.
                    if (request.loader.loadsImmediately) {
                        loaderList = this.primaryLoaders;
                    } else if (request.loader.local) {
                        loaderList = this.primaryLoaders;
                    } else {
                        attachConsumers(loaderSet, this.primaryLoaders, request, observableJob);
                        loaderList = this.secondaryLoaders;
                    }

                    attachConsumers(loaderSet, loaderList, request, observableJob);
                }

                job.start(this, request.request);
            } finally {
                synchronized(this.inFlight) {
                    // Removal sits in finally, so the entry is dropped even when start throws.
                    this.inFlight.remove(request.request);
                }
            }
        }

        // loaderSet is null unless this call created a DrawableLoader job.
        return new PendingJob(job, loaderSet, isNew);
    }

    /**
     * loadsImmediately takes precedence over local when choosing the tier; returning this allows
     * chained calls.
     */
    public final ImageLoaderEngine addLoader(ResourceLoader loader) {
        List<ResourceLoader> target;
        if (loader.loadsImmediately) {
            target = this.primaryLoaders;
        } else if (loader.local) {
            target = this.secondaryLoaders;
        } else {
            target = this.tertiaryLoaders;
        }

        target.add(loader);
        return this;
    }

    public final void deliver(ResourceLoader loader, LoadResult result, Set<ResourceLoader> loaderSet) {
        List<ResourceLoader> resourceLoaderList;
        // A result from an immediate or local loader reaches only primary loaders; any other
        // result reaches primary and secondary loaders, and the tertiary tier never receives one.
        if (loader.loadsImmediately || loader.local) {
            resourceLoaderList = this.primaryLoaders;
        } else {
            dispatchResult(this.primaryLoaders, loader, loaderSet, result);
            resourceLoaderList = this.secondaryLoaders;
        }

        dispatchResult(resourceLoaderList, loader, loaderSet, result);
    }

    /**
     * dependents may be null. isNew marks the caller that created the job.
     */
    public static final class PendingJob {
        final Job job;
        final Set<ResourceLoader> dependents;
        final boolean isNew;

        public PendingJob(Job job, Set<ResourceLoader> dependents, boolean isNew) {
            this.job = job;
            this.dependents = dependents;
            this.isNew = isNew;
        }
    }

    static {
        // создание пула потоков
        executor = new ThreadPoolExecutor(2, maxThreads, 30L, TimeUnit.SECONDS, new LinkedBlockingQueue(), threadFactory);
    }

}
