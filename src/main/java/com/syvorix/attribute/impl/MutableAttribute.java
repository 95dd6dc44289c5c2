package com.syvorix.attribute.impl;

import com.syvorix.attribute.Attribute;
import com.syvorix.observable.transform.BindableValue;

public final class MutableAttribute<T> extends BindableValue<Attribute.Data<? extends T>> implements Attribute<T> {

    /**
     * Starts from the shared empty Data: a null value with Loading status.
     */
    public MutableAttribute() {
        this(Attribute.Data.empty());
    }

    public MutableAttribute(final Attribute.Data<? extends T> initialValue) {
        super(initialValue);
    }

    /**
     * Sets the actual value of a Data. Its status will always be {@link Attribute.Ready}.
     *
     * @param value value to set
     * @return Whether the value was updated.
     */
    public final boolean setReadyValue(final T value) {
        // The status is always the shared Ready instance; only the value varies.
        return super.setValue(new Attribute.Data<>(value, Attribute.Ready.INSTANCE));
    }
}
