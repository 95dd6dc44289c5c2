/*
 * Keeps one view property in step with an observable value. The constructor tags the view under
 * the key with this binding, writes the current value, then listens to the source. Each change
 * posts updateRunnable to the main thread, which writes the latest value while the tag still
 * points to this binding and otherwise unsubscribes. A newer binding with the same key on the same
 * view therefore retires the older one at its next change.
 */
package com.syvorix.android.binding;

import android.util.Property;
import android.view.View;

import com.syvorix.android.application.BaseApplication;
import com.syvorix.android.util.ViewTags;
import com.syvorix.observable.ValueListener;
import com.syvorix.observable.api.ReadableValue;

public final class PropertyBinding<V extends View, T> implements ValueListener<T> {
	final int key; // Package-private for inner class access
	final V view; // Package-private for inner class access
	private final Property<? super V, T> property;
	private final ReadableValue<? extends T> source;
	private final Runnable updateRunnable = new Runnable() {
		@Override
		public final void run() {
			final boolean shouldKeepAlive = ViewTags.getTag(PropertyBinding.this.view, PropertyBinding.this.key) == PropertyBinding.this;
			
			if (shouldKeepAlive) {
				// The source is read again instead of using newValue, so several queued runs all
				// apply the latest value.
				applyValue(PropertyBinding.this.view, PropertyBinding.this.source.getValue());
			} else {
				PropertyBinding.this.source.getObservers().removeListener(PropertyBinding.this);
			}
		}
	};
	
	public PropertyBinding(final int key, final Property<? super V, T> property, final V view, final ReadableValue<? extends T> source) {
		this.key = key;
		this.property = property;
		this.view = view;
		this.source = source;
		ViewTags.setTag(view, key, this);
		applyValue(view, source.getValue());
		source.getObservers().addListener(this);
	}
	
	private void applyValue(final V view, final T value) {
		this.property.set(view, value);
	}
	
	@Override
	public final void onDataChanged(final ReadableValue<? extends T> observable, final T oldValue, final T newValue, final boolean forced) {
		BaseApplication.runOnMainThread(this.updateRunnable);
	}
	
}
