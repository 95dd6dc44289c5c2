package com.syvorix.observable.transform;

import com.syvorix.observable.SimpleValue;
import com.syvorix.observable.ValueListener;
import com.syvorix.observable.api.ReadableValue;

/**
 * A {@link SimpleValue} that can be bound to another field with {@link #bind(ReadableValue)}.
 * While bound, it takes over the value of that field and passes its forced changes on.
 * Setting a value with {@link #setValue(Object)} releases the binding.
 */
public class BoundValue<T, F extends ReadableValue<? extends T>> extends SimpleValue<T> implements ValueListener<T> {

    /**
     * The current source, or null when unbound. It is changed only under lock.
     */
    private F boundSource;

    public BoundValue() {
        this((byte)0);
    }

    private BoundValue(byte dummy) {
        super((byte) 0);
        // Starts unbound, with a null value.
        bind(null);
    }

    public BoundValue(T value) {
        super(value);
    }

    private void unbind() {
        synchronized (lock) {
            if (boundSource != null) {
                boundSource.getObservers().removeListener(this);
            }
            boundSource = null;
        }
    }

    public final void bind(F boundSource) {
        synchronized (lock) {
            // unbind takes the same lock again, which is allowed because Java monitors are
            // reentrant.
            unbind();
            this.boundSource = boundSource;
            if (this.boundSource != null) {
                this.boundSource.getObservers().addListener(this);
            }
        }
        // The value is copied outside the lock so listeners do not run while it is held.
        // super.setValue keeps the new binding.
        super.setValue(boundSource == null ? null : boundSource.getValue());
    }

    @Override
    public final boolean setValue(T value) {
        // The binding is released first, so later source changes no longer overwrite the
        // explicitly set value.
        unbind();
        return super.setValue(value);
    }

    @Override
    public void onDataChanged(ReadableValue<? extends T> source, T oldValue, T newValue, boolean forcedUpdate) {
        // A forced change is passed on even though the value itself is the same.
        if (forcedUpdate) {
            //Just pass it through
            fireChange();
        } else {
            //Take over the new value without releasing the binding
            super.setValue(newValue);
        }
    }

}
