package com.syvorix.observable;

import com.syvorix.observable.api.MutableValue;

/**
 * A plain value that anyone may set. Setting and notifying behave exactly as in ObservableValue.
 */
public class SimpleValue<T> extends ObservableValue<T> implements MutableValue<T> {

    public SimpleValue() {}

    public SimpleValue(byte dummy) {
        super((byte) 0);
    }

    public SimpleValue(T value) {
        super(value);
    }

    /**
     * Updates the value of this value, firing change events
     * @param value new value
     * @return true if the value changed, false otherwise
     */
    @Override
    public boolean setValue(T value) {
        return super.setValue(value);
    }

}
