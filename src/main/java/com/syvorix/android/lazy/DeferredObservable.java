package com.syvorix.android.lazy;

import com.syvorix.android.util.MainThread;
import com.syvorix.android.util.TaskExecutor;
import com.syvorix.attribute.Attribute;
import com.syvorix.util.function.Supplier;

/**
 * {@link Attribute} whose source is obtained lazily from a supplier and bound through
 * {@link TaskExecutor} when it is first read
 */
public final class DeferredObservable<T> extends DeferredObservableBase<Attribute.Data<? extends T>> implements Attribute<T> {
	
	private DeferredObservable(final Supplier<Attribute<? extends T>> supplier) {
		super(supplier, Attribute.Data.empty());
	}
	
	@SuppressWarnings("unchecked")
	public static <T> Attribute<T> create(final Supplier<Attribute<? extends T>> supplier) {
		// On a background thread with tasks pending, the supplier is called right away and its
		// attribute is returned unwrapped. Otherwise binding waits for the first read.
		return !MainThread.isMainThread() && TaskExecutor.hasPendingTasks()
		       ? (Attribute<T>) supplier.get()
		       : new DeferredObservable<>(supplier);
	}
}
