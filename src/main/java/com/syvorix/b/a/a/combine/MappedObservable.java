/*
 * Turns a reader of Attribute.Data into an attribute whose value is the source value passed
 * through a function, with the source status unchanged. map picks the form: a ConstantValue source
 * is mapped once into a ConstantAttribute, and any other source gets a MappedObservable that
 * applies mapValue through MappedValue.
 */
package com.syvorix.b.a.a.combine;

import com.syvorix.util.function.Function;
import com.syvorix.attribute.Attribute;
import com.syvorix.attribute.impl.ConstantAttribute;
import com.syvorix.observable.api.ReadableValue;
import com.syvorix.observable.transform.ConstantValue;
import com.syvorix.observable.transform.MappedValue;

/**
 * Pure-transform view over an {@link Attribute.Data} reader. Status passes through; value
 * is mapped when available.
 */
public final class MappedObservable<O, I>
        extends MappedValue<Attribute.Data<? extends O>, Attribute.Data<? extends I>>
        implements Attribute<O> {

    private MappedObservable(
            ReadableValue<? extends Attribute.Data<? extends I>> source,
            Function<? super I, ? extends O> f) {
        super(source, data -> mapValue(data, f));
    }

    private static <O, I> Attribute.Data<? extends O> mapValue(
            Attribute.Data<? extends I> data,
            Function<? super I, ? extends O> f) {
        // When the data is not available, f is not called and the result holds null with the
        // source's loading or error status.
        if(data.isAvailable())
            return new Attribute.Data<>(f.apply(data.getValue()), data.status);
        return new Attribute.Data<>(null, data.status);
    }

    /** Returns a constant attribute for a constant source, otherwise a mapped view. */
    public static <O, I> Attribute<O> map(
            ReadableValue<? extends Attribute.Data<? extends I>> source,
            Function<? super I, ? extends O> f) {
        if(source instanceof ConstantValue<?>) {
            // A constant source's data is mapped here, once.
            return ConstantAttribute.of(mapValue(source.getValue(), f));
        }
        return new MappedObservable<>(source, f);
    }
}
