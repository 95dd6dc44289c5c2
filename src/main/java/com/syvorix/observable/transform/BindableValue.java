/*
 * BoundValue whose bind target is any readable value of a compatible type.
 */
package com.syvorix.observable.transform;

import com.syvorix.observable.api.ReadableValue;

public class BindableValue<T> extends BoundValue<T, ReadableValue<? extends T>> {

    public BindableValue() {
    }

    public BindableValue(T value) {
        super(value);
    }
}
