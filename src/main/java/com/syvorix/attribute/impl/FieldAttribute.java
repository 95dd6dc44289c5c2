/*
 * Turns a plain readable value into an attribute whose status is always Ready. Each field value is
 * combined with a constant Ready status through CombinedValue, using the Data constructor as the
 * combiner.
 */
package com.syvorix.attribute.impl;

import com.syvorix.attribute.Attribute;
import com.syvorix.observable.api.ReadableValue;
import com.syvorix.observable.transform.CombinedValue;
import com.syvorix.observable.transform.ConstantValue;

public final class FieldAttribute<T> extends CombinedValue<Attribute.Data<? extends T>, T, Attribute.Status> implements Attribute<T> {

    @SuppressWarnings("unchecked")
    public static <T> Attribute<T> of(final ReadableValue<? extends T> field) {
        // A constant field yields a ConstantAttribute holding its current value with Ready status,
        // so the result is constant too.
        if (field instanceof ConstantValue) {
            return ConstantAttribute.<T>of(field.getValue());
        }
        final ReadableValue<Status> status = new ConstantValue<>(Attribute.Ready.INSTANCE);
        if (field instanceof ConstantValue) {
            return ConstantAttribute.<T>of(field.getValue(), status.getValue());
        }
        return new FieldAttribute<T>(field, status);
    }

    private FieldAttribute(final ReadableValue<? extends T> field,
                           ReadableValue<? extends Status> status) {
        // Data::new receives the field value and the status, in that order, and builds each
        // combined Data.
        super(field, status, Attribute.Data::new);
    }
}
