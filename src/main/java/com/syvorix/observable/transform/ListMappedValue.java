/*
 * Combines any number of sources by passing the list of their current values to one function. The
 * sources are subscribed on the first getValue with a single shared IdentityWeakRef. Any later
 * source change re-reads every source and stores the result, notifying listeners only if it
 * differs. The static map method builds a single-source MappedValue.
 */
package com.syvorix.observable.transform;

import com.syvorix.util.IdentityWeakRef;
import com.syvorix.util.function.Function;
import com.syvorix.observable.ObservableValue;
import com.syvorix.observable.ValueListener;
import com.syvorix.observable.api.ReadableValue;

import java.util.ArrayList;
import java.util.List;

public final class ListMappedValue<O, I> extends ObservableValue<O> implements ValueListener<I> {

	/**
	 * Maps a single {@link ReadableValue} to another {@link ReadableValue}.
	 */
	public static <O, I> ReadableValue<O> map(ReadableValue<? extends I> source, Function<? super I, ? extends O> mapper) {
		return new MappedValue<>(source, mapper);
	}

	private final List<? extends ReadableValue<? extends I>> sources;
	private final Function<List<? extends I>, ? extends O> combiner;
	private boolean initialized;

	public ListMappedValue(List<? extends ReadableValue<? extends I>> sources, Function<List<? extends I>, ? extends O> combiner) {
		this.sources = sources;
		this.combiner = combiner;
	}

	private void recompute(boolean fireOnValueChange) {
		O newVal;
		synchronized (lock) {
			// Values are added in source order, so index i of the list matches sources.get(i).
			List<I> values = new ArrayList<>(sources.size());
			for (int i = 0; i < sources.size(); i++) {
				values.add(sources.get(i).getValue());
			}
			newVal = combiner.apply(values);
			// Drop the references to the collected values
			for (int i = 0; i < values.size(); i++) {
				values.set(i, null);
			}
		}
		// The change is fired outside the sync block
		updateValue(newVal, true, fireOnValueChange);
	}

	@Override
	public final O getValue() {
		if (!this.initialized) {
			synchronized (lock) {
				if (!this.initialized) {
					// With an empty source list, nothing is registered and the combiner receives
					// an empty list.
					final IdentityWeakRef ref = new IdentityWeakRef<>(this);
					for (ReadableValue<? extends I> source : sources)
						source.getObservers().addReference(ref);
					this.recompute(false);
					this.initialized = true;
				}
			}
		}
		return super.getValue();
	}

	@Override
	public final void onDataChanged(ReadableValue<? extends I> source, I oldValue, I newValue, boolean forcedUpdate) {
		// Every source is re-read instead of patching only the one that changed.
		this.recompute(true);
	}
}
