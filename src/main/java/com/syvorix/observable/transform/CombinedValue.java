/*
 * Derives its value by applying a combiner to the current values of two required sources. Nothing
 * is subscribed until the first getValue. That call registers one IdentityWeakRef to this object
 * with both sources and computes the first result. After that, a change in either source re-reads
 * both sources and stores the new result, and listeners fire only when the result differs by
 * equals.
 */
package com.syvorix.observable.transform;

import com.syvorix.util.IdentityWeakRef;
import com.syvorix.util.NonNull;
import com.syvorix.util.function.BiFunction;
import com.syvorix.observable.ObservableValue;
import com.syvorix.observable.ValueListener;
import com.syvorix.observable.api.ReadableValue;

public class CombinedValue<O, I1, I2> extends ObservableValue<O> implements ValueListener<Object> {

    /**
     * Checked once outside the lock and again inside, so the subscription happens only once.
     */
    private boolean initialized = false;
    private final ReadableValue<? extends I1> firstSource;
    private final ReadableValue<? extends I2> secondSource;
    private final BiFunction<? super I1, ? super I2, ? extends O> combiner;

    public CombinedValue(ReadableValue<? extends I1> firstSource, ReadableValue<? extends I2> secondSource, BiFunction<? super I1, ? super I2, ? extends O> combiner) {
        NonNull.requireNonNull(firstSource, "Wrapped field cannot be null");
        NonNull.requireNonNull(secondSource, "Wrapped field cannot be null");
        this.firstSource = firstSource;
        this.secondSource = secondSource;
        this.combiner = combiner;
    }

    private void recompute(boolean fireOnValueChange) {
        final I1 v1 = firstSource.getValue();
        final I2 v2 = secondSource.getValue();
        final O newVal = combiner.apply(v1, v2);
        updateValue(newVal, true, fireOnValueChange);
    }

    @Override
    public final O getValue() {
        //Subscribes to both sources on the first read
        if (!initialized) {
            synchronized (lock) {
                if (!initialized) {
                    // The same wrapper is registered with both sources.
                    IdentityWeakRef weakRef = new IdentityWeakRef<>(this);
                    firstSource.getObservers().addReference(weakRef);
                    this.secondSource.getObservers().addReference(weakRef);
                    // Stores the first combined result without firing listeners.
                    this.recompute(false);
                    initialized = true;
                }
            }
        }
        return super.getValue();
    }

    @Override
    public void onDataChanged(ReadableValue<?> source, Object oldValue, Object newValue, boolean forcedUpdate) {
        // Which source fired and its old and new values are ignored; both sources are re-read, so
        // forced updates also recompute, but they notify only if the result changed.
        recompute(true);
    }
}
