/*
 * Runs Runnables and input-taking Actions as AsyncTasks on a shared thread pool or a given
 * executor, and also offers an executor that starts a new low-priority thread per task. Each
 * public entry wraps its work in a Function and passes it to executeTask, which starts the task
 * and returns it at once without waiting.
 */
package com.syvorix.android.util;

import android.os.AsyncTask;

import com.syvorix.util.function.Action;
import com.syvorix.util.function.Function;

import java.util.concurrent.BlockingDeque;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class TaskExecutor {

    public static final Executor THREAD_PER_TASK_EXECUTOR = runnable -> startThread(runnable);
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * Core size is the CPU count minus one, clamped to 2..4; e.g. 8 CPUs give 4 core threads and a
     * maximum of 17, and 1 CPU gives 2 and 3.
     */
    private static final int CORE_POOL_SIZE = Math.max(2, Math.min(CPU_COUNT - 1, 4));
    private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;
    private static final ThreadFactory THREAD_FACTORY = new ThreadFactory() {
        private final AtomicInteger threadNumber = new AtomicInteger(1);

        @Override
        public final Thread newThread(Runnable r) {
            return new Thread(r, "FemaAsyncTask #" + threadNumber.getAndIncrement());
        }
    };
    private static final BlockingDeque<Runnable> POOL_WORK_QUEUE = new LinkedBlockingDeque<>();
    private static final Executor THREAD_POOL_EXECUTOR;

    static {
        ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, 30L, TimeUnit.SECONDS, POOL_WORK_QUEUE, THREAD_FACTORY);
        // Lets even core threads end after 30 idle seconds, so an idle app keeps no pool threads.
        threadPoolExecutor.allowCoreThreadTimeOut(true);
        THREAD_POOL_EXECUTOR = threadPoolExecutor;
    }

    private static Object acceptConsumer(Action action, Object o) {
        //noinspection unchecked
        action.accept(o);
        return null;
    }

    /**
     * The action receives the input on a pool thread; the task's result is always null.
     */
    public static <I> AsyncTask<I, ?, ?> executeWithInput(Action<I> action, I input) {
        //noinspection unchecked
        return executeTask(null,
                o -> acceptConsumer(action, o), input);
    }

    private static Object runTask(Runnable runnable, Object o) {
        runnable.run();
        return null;
    }

    /**
     * Runs on the shared pool; the wrapped runnable ignores the task input.
     */
    public static AsyncTask<?, ?, ?> execute(Runnable runnable) {
        //noinspection unchecked
        return executeTask(null, o -> runTask(runnable, o), (Void[]) null);
    }

    private static <I, O> AsyncTask<I, ?, O> executeTask(Executor executor, Function<I, O> function, I input) {
        AsyncTask<I, ?, O> task = new AsyncTask<I, Object, O>() {
            @SuppressWarnings("unchecked")
            @Override
            protected final O doInBackground(I... inputs) {
                // Only the first argument is used; executeOnExecutor is given exactly one, the
                // input passed to executeTask.
                return function.apply(inputs[0]);
            }

            @Override
            protected final void onPostExecute(O result) {
                Action action = null;
                if (action != null) {
                    action.accept(result);
                }
            }
        };
        //noinspection unchecked
        task.executeOnExecutor(executor == null ? THREAD_POOL_EXECUTOR : executor, input);
        return task;
    }

    private static Object runSynchronously(Runnable runnable, Object o) {
        runnable.run();
        return null;
    }

    /**
     * A null executor falls back to the shared pool inside executeTask.
     */
    public static AsyncTask<?, ?, ?> execute(Executor executor, Runnable runnable) {
        return executeTask(executor,
                o -> runSynchronously(runnable, o),
                (Void[]) null);
    }

    public static boolean hasPendingTasks() {
        // Counts only tasks waiting in the queue; tasks already taken by a thread don't count.
        return !POOL_WORK_QUEUE.isEmpty();
    }

    /**
     * Backs THREAD_PER_TASK_EXECUTOR: no pooling or queueing, each runnable gets its own thread.
     */
    private static void startThread(Runnable runnable) {
        Thread thread = new Thread(runnable);
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.start();
    }

}
