/*
 * Holds a value fixed at construction and hands out the shared EmptyListenerRegistry.INSTANCE as
 * its observers, because no listener list is kept here.
 */
package com.syvorix.observable.transform;

import com.syvorix.listener.EmptyListenerRegistry;
import com.syvorix.listener.ListenerRegistry;
import com.syvorix.observable.ValueListener;
import com.syvorix.observable.api.ReadableValue;

public class ConstantValue<T> implements ReadableValue<T> {

	private final T value;

	public ConstantValue(T value) {
		this.value = value;
	}

	@Override
	public final T getValue() {
		return value;
	}

	@Override
	public final ListenerRegistry<ValueListener<? super T>> getObservers() {
		return EmptyListenerRegistry.INSTANCE;
	}
}
