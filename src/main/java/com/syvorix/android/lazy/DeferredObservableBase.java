/*
 * Holds its initial value until first read. The first getValue schedules bindSource on
 * TaskExecutor, which takes the real source from the supplier and binds to it. Later reads come
 * from that source. The read that triggers binding returns at once, possibly still the initial
 * value.
 */
package com.syvorix.android.lazy;

import com.syvorix.android.util.TaskExecutor;
import com.syvorix.observable.api.ReadableValue;
import com.syvorix.observable.transform.BindableValue;
import com.syvorix.util.function.Supplier;

/**
 * Lazy observer that binds the underlying observable after the supplier's call.
 */
public class DeferredObservableBase<T> extends BindableValue<T> {
	
	private boolean started = false;
	private Supplier<? extends ReadableValue<? extends T>> supplier;
	
	DeferredObservableBase(final Supplier<? extends ReadableValue<? extends T>> supplier, final T initialValue) {
		super(initialValue);
		this.supplier = supplier;
	}
	
	@SuppressWarnings({"UnnecessaryThis", "synthetic-access"})
	private void bindSource() {
		
		// The supplier is cleared after a bind, so a second call throws here.
		if (supplier == null) {
			throw new IllegalStateException();
		}
		
		final ReadableValue<? extends T> field = supplier.get();
		if (field == null) {
			throw new IllegalArgumentException("field == null for supplier " + supplier.getClass().getName());
		}
		
		super.bind(field);
		
		// Allow the GC to release the supplier
		this.supplier = null;
	}
	
	@Override public final T getValue() {
		// Checked again under the lock so that concurrent first reads schedule only one
		// bindSource.
		if (!this.started) {
			synchronized (this.lock) {
				if (!this.started) {
					this.started = true;
					TaskExecutor.execute(() -> DeferredObservableBase.this.bindSource());
				}
			}
		}
		return super.getValue();
	}
	
}
