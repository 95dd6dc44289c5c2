/*
 * Exposes combining two attribute readers through one public call, while CombinedObservable.create
 * decides whether the result is constant, mapped or a live combination.
 */
package com.syvorix.b.a.a.combine;

import com.syvorix.util.function.BiFunction;
import com.syvorix.attribute.Attribute;
import com.syvorix.observable.api.ReadableValue;

/**
 * Entry point for the binary combinator.
 */
public final class ObservableCombiner {

    public static <O, I1, I2> Attribute<O> combine(
            ReadableValue<? extends Attribute.Data<? extends I1>> leftSource,
            ReadableValue<? extends Attribute.Data<? extends I2>> rightSource,
            BiFunction<? super I1, ? super I2, ? extends O> f) {
        // f runs only once both sides are available; otherwise the statuses decide the result.
        return CombinedObservable.create(leftSource, rightSource, f);
    }
}
