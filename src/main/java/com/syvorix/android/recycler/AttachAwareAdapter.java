package com.syvorix.android.recycler;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.syvorix.android.application.BaseApplication;
import com.syvorix.android.util.MainThread;

/**
 * Adapter which runs tasks on the main thread, deferring them while the attached {@link RecyclerView} is busy
 */
public abstract class AttachAwareAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
	/**
	 * Non-null only between attach and detach. When null, posted tasks go through the application.
	 */
	private RecyclerView recyclerView;
	
	@Override public final void onAttachedToRecyclerView(RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);
		this.recyclerView = recyclerView;
	}
	
	@Override public final void onDetachedFromRecyclerView(RecyclerView recyclerView) {
		super.onDetachedFromRecyclerView(recyclerView);
		this.recyclerView = null;
	}
	
	/**
	 * Posts the given {@code runnable} to the main thread, through the attached {@link RecyclerView} if there is one,
	 * through the application otherwise
	 */
	private void runOnAttached(final Function0<Unit> runnable) {
		Intrinsics.checkParameterIsNotNull(runnable, "runnable");
		// Read once into a local so that a detach between the check and the post cannot change the
		// target.
		final RecyclerView rv = recyclerView;
		if (rv == null) {
			BaseApplication.postOnMainThread(new RunnableWrapper(runnable));
			return;
		}
		MainThread.runOnMainThread(rv, new RunnableWrapper(runnable), false);
	}
	
	/**
	 * Runs the given {@code runnable} on the main thread: immediately if already on it and the attached
	 * {@link RecyclerView} is not busy, later otherwise
	 */
	public final void runWhenAttached(final Function0<Unit> runnable) {
		Intrinsics.checkParameterIsNotNull(runnable, "runnable");
		// Off the main thread the task is always posted, never run inline.
		if (!MainThread.isMainThread()) {
			runOnAttached(runnable);
			return;
		}
		final RecyclerView rv = this.recyclerView;
		if (rv == null || !rv.isComputingLayout()) {
			runnable.invoke();
			return;
		}
		// Otherwise it is posted and the whole check runs again, so the task keeps deferring until
		// it can run inline.
		MainThread.runOnMainThread(
				rv, new Runnable() {
					@Override public final void run() {
						runWhenAttached(runnable);
					}
				}, true);
	}
	
}
