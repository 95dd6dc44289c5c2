/*
 * Mirrors a source value while bound. Changes from the source are copied in, and forced ones are
 * re-fired. bind releases the link on the next local setValue. bindMutable keeps the link and
 * writes local sets into the source as well. Binding to null clears the link and sets the value to
 * null.
 */
package com.syvorix.observable.transform;

import com.syvorix.observable.SimpleValue;
import com.syvorix.observable.ValueListener;
import com.syvorix.observable.api.MutableValue;
import com.syvorix.observable.api.ReadableValue;

public final class ForwardingValue<T> extends SimpleValue<T> implements ValueListener<T> {

    private ReadableValue<? extends T> boundSource;
    /**
     * True after bind, false after bindMutable; setValue reads it together with boundSource under
     * the lock.
     */
    private boolean releaseOnSet;

    public ForwardingValue() {
        this(null);
    }

    public ForwardingValue(T value) {
        super(value);
    }

    private void bindTo(ReadableValue<? extends T> source, boolean releaseOnSet) {
        synchronized (lock) {
            unlink();
            boundSource = source;
            this.releaseOnSet = releaseOnSet;
            if (boundSource != null) {
                boundSource.getObservers().addListener(this);
            }
        }
        // The initial copy happens outside the lock and fires listeners only if the value changed.
        super.setValue(source == null ? null : source.getValue());
    }

    private void unlink() {
        synchronized (lock) {
            if (boundSource != null) {
                boundSource.getObservers().removeListener(this);
            }
            boundSource = null;
        }
    }

    public final void bind(ReadableValue<? extends T> source) {
        bindTo(source, true);
    }

    public final void bindMutable(MutableValue<T> source) {
        bindTo(source, false);
    }

    @Override
    public final boolean setValue(T value) {
        final ReadableValue<? extends T> source;
        final boolean releaseOnSet;
        synchronized (lock) {
            source = boundSource;
            releaseOnSet = this.releaseOnSet;
        }
        if (source != null) {
            if (releaseOnSet) {
                // Release the binding
                unlink();
            } else {
                // Set the destination value, without disconnecting
                ((MutableValue) source).setValue(value);
            }
        }
        return super.setValue(value);
    }

    @Override
    public final void onDataChanged(ReadableValue<? extends T> source, T oldValue, T newValue, boolean forcedUpdate) {
        if (forcedUpdate) {
            // Just pass it through
            fireChange();
        } else {
            // Take over the new value of the source
            super.setValue(newValue);
        }
    }
}
