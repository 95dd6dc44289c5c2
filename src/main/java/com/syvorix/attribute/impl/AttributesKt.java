/*
 * Static helpers that wrap a plain object or a readable value as an attribute or as a constant
 * observable.
 */
package com.syvorix.attribute.impl;

import com.syvorix.attribute.Attribute;
import com.syvorix.observable.api.ReadableValue;
import com.syvorix.observable.transform.ConstantValue;

public final class AttributesKt {

    public static final <T> Attribute<T> toAttribute(
            final ReadableValue<? extends T> receiver) {
        // Constant sources become a ConstantAttribute, and others are paired with Ready status by
        // FieldAttribute.
        return FieldAttribute.of(receiver);
    }

    public static final <T> Attribute<T> toConstantAttribute(final T receiver) {
        return ConstantAttribute.of(receiver);
    }

    public static final <T> ReadableValue<T> toObservable(final T receiver) {
        return new ConstantValue(receiver);
    }
}
