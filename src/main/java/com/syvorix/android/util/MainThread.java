package com.syvorix.android.util;

import android.os.Looper;
import android.view.View;

import com.syvorix.android.frame.FrameScheduler;
import com.syvorix.android.frame.FrameTask;
import com.syvorix.android.frame.TimeController;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

/**
 * Utilità per eseguire codice sul thread principale
 */
public final class MainThread {


    /**
     * Esegue {@code r} sul main thread, in modo immediato se è già sul main thread
     * e se {@code forcePost} è {@code false}, ritardato altrimenti
     *
     * @param view       Elemento connesso alla task
     * @param forcePost  Se vero, forza il fatto di eseguire il runnable tramite post, anche se è già sul main thread
     */
    public static void runOnMainThread(View view, Runnable r, boolean forcePost) {
        // Runs inline only on the main thread when forcePost is false. Otherwise the runnable is
        // scheduled to run later and this call returns at once.
        if (!forcePost && isMainThread()) {
            r.run();
        } else {
            ViewRunnableHolder holder = new ViewRunnableHolder(view, r);
            //Il tag della view mantiene un riferimento forte all'holder
            //fino all'esecuzione del runnable posticipato
            holder.attach();
            // The task holds the holder only weakly. Without the attach above, the holder could be
            // collected and r skipped silently.
            FrameScheduler.schedule(new AttachedRunnable(holder));
        }
    }

    /**
     * @return Vero se il thread corrente è il main thread
     */
    public static boolean isMainThread() {
        // Threads without a looper get null from myLooper, so they count as not main.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Precondition: che il thread corrente sia il main thread
     */
    public static void checkMainThread() {
        if (!isMainThread()) throw new IllegalStateException("I must be called on the main thread!");
    }

    /**
     * Contiene un riferimento debole ad {@link ViewRunnableHolder}
     */
    static final class AttachedRunnable implements FrameTask, Runnable {

        private final WeakReference<ViewRunnableHolder> holderRef;

        private AttachedRunnable(ViewRunnableHolder holder) {
            // Weak, so a scheduled task alone does not keep the view or the runnable alive. The
            // view's tag set does that.
            holderRef = new WeakReference<>(holder);
        }

        @Override
        public void execute(TimeController timer) throws InterruptedException {
            run();
        }

        @Override
        public void run() {
            ViewRunnableHolder holder = holderRef.get();
            if (holder != null) {
                // The runnable runs before removal, so if it throws, the holder stays in the
                // view's set.
                holder.runnable.run();
                // Under the view's lock, as attach adds to the same set.
                synchronized (holder.view) {
                    Set<ViewRunnableHolder> tasks = ViewTags.getTag(holder.view, R.id.attachedRunnables);
                    if (tasks != null) {
                        tasks.remove(holder);
                    }
                }
            }
        }


    }

    /**
     * Un holder per runnable, associato ad una view
     */
    static final class ViewRunnableHolder {

        /** View di riferimento*/
        final View view;
        /** Runnable da eseguire sul main thread*/
        final Runnable runnable;

        private ViewRunnableHolder(View view, Runnable runnable) {
            this.view = view;
            this.runnable = runnable;
        }

        /**
         * Aggiunge la task in modo sincronizzato
         */
        final void attach() {
            // Locks on the view, the same lock ViewTags takes. Two threads therefore cannot each
            // create a separate set and lose an entry.
            synchronized (view) {
                if (view.getTag(R.id.attachedRunnables) == null) {
                    view.setTag(R.id.attachedRunnables, new HashSet<>());
                }
                Set<ViewRunnableHolder> tasks = (Set<ViewRunnableHolder>) view.getTag(R.id.attachedRunnables);
                tasks.add(this);
            }
        }
    }


}
