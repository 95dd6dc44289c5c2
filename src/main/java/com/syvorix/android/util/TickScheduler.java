package com.syvorix.android.util;

import com.syvorix.android.application.BaseApplication;
import com.syvorix.observable.ObservableValue;
import com.syvorix.util.function.Function;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

import kotlin.Pair;

import org.threeten.bp.Duration;
import org.threeten.bp.Instant;
import org.threeten.bp.jdk8.Jdk8Methods;

public final class TickScheduler<O> extends ObservableValue<O> {


    /**
     * Inizializza lo scheduler, tickando tutti i valori attualmente registrati
     */
    public static void start() {
        // Must be called on the main thread. The ticking itself is handed to TaskExecutor because
        // tickAll refuses the main thread.
        MainThread.checkMainThread();
        TaskExecutor.execute(TickScheduler::tickAll);
    }

    /**
     * Tika tutti i valori attualmente registrati
     */
    public static void tickAll() {
        if (MainThread.isMainThread()) {
            throw new IllegalStateException("I must be called on a worker thread!");
        }
        //prendiamo una copia delle chiavi, in modo da non concurrentizzare il set
        //nel tick della singola task
        List<TickScheduler<?>> cpy;
        synchronized (pendingTasks) {
            cpy = new ArrayList<>(pendingTasks.keySet());
        }
        for (TickScheduler task : cpy) {
            if (task != null) {
                Instant now = Instant.now();
                Pair<?, Instant> nextTickRes = (Pair<?, Instant>) task.nextTickFunction.apply(now);
                // The new value is published before the next time is checked, so a rejected next
                // time still leaves the value set. That throw also stops ticking for the remaining
                // tasks in cpy.
                task.setValue(nextTickRes.getFirst());
                Instant nextTickTime = nextTickRes.getSecond();
                // A null next time ends the schedule for this task.
                if (nextTickTime != null) {
                    //Non deve essere minore di now!
                    //in questo caso il calcolo del delay andrebbe in valore negativo
                    if(!nextTickTime.isAfter(now)) {
                        throw new IllegalArgumentException("Next tick must be after now!");
                    }
                    Duration delay = Duration.between(Instant.now(), nextTickTime);
                    long millis = Jdk8Methods.safeAdd(Jdk8Methods.safeMultiply(delay.getSeconds(), 1000), delay.getNano() / 1000000);
                    synchronized (pendingTasks) {
                        // Re-registers the task so a later tickAll sees it.
                        pendingTasks.put(task, null);
                    }
                    // Removing first keeps at most one pending tickRunnable per task.
                    BaseApplication.getMainHandler().removeCallbacks(task.tickRunnable);
                    if (!BaseApplication.getMainHandler().postDelayed(task.tickRunnable, millis)) {
                        throw new IllegalStateException("Could't post on the main handler");
                    }
                } else {
                    //fine pianificazione, rimuoviamo la task
                    task.cancel();
                }
            }
        }
    }

    /**
     * Termina le pianificazioni di questa task
     */
    private void cancel() {
        synchronized (pendingTasks) {
            pendingTasks.remove(this);
        }
        BaseApplication.getMainHandler().removeCallbacks(tickRunnable);
    }

    /**
     * Posted on the main handler for the next tick; start hands the ticking to a worker thread.
     */
    private Runnable tickRunnable = TickScheduler::start;

    /**
     * Weak keys: registration alone does not keep a task alive. The values are always null.
     */
    private static final WeakHashMap<TickScheduler<?>, Void> pendingTasks = new WeakHashMap<>();

    private Function<Instant, Pair<O, Instant>> nextTickFunction;

    @Override
    protected final void finalize() throws Throwable {
        // Collection stops scheduling by removing the entry and any posted tickRunnable.
        cancel();
        super.finalize();
    }
}
