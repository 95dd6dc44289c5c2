/*
 * Derives its value by applying a mapper to one required source. On the first getValue it adds
 * itself directly as the source's listener, not through a wrapper, and stores the first mapped
 * result. Each later source change maps again.
 */
package com.syvorix.observable.transform;

import com.syvorix.util.NonNull;
import com.syvorix.util.function.Function;
import com.syvorix.observable.ObservableValue;
import com.syvorix.observable.ValueListener;
import com.syvorix.observable.api.ReadableValue;

public class MappedValue<O, I> extends ObservableValue<O> implements ValueListener<I> {

	private boolean initialized = false;
	private final ReadableValue<? extends I> source;
	private final Function<? super I, ? extends O> mapper;

	public MappedValue(ReadableValue<? extends I> source, Function<? super I, ? extends O> mapper) {
		NonNull.requireNonNull(source, "Wrapped field cannot be null");
		this.source = source;
		this.mapper = mapper;
	}

	private void recompute(boolean fireOnValueChange) {
		// Equal results do not notify; for example, with mapper x -> x % 2 the source going from 3
		// to 5 yields 1 both times and fires nothing.
		updateValue(mapper.apply(source.getValue()), true, fireOnValueChange);
	}

	@Override
	public final O getValue() {
		//Subscribes to the source on the first read
		if (!initialized) {
			synchronized (lock) {
				if (!initialized) {
					source.getObservers().addListener(this);
					this.recompute(false);
					initialized = true;
				}
			}
		}
		return super.getValue();
	}

	@Override
	public void onDataChanged(ReadableValue<? extends I> source, I oldValue, I newValue, boolean forcedUpdate) {
		recompute(true);
	}
}
