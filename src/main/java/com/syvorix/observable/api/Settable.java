package com.syvorix.observable.api;

/**
 * The write side alone, usable apart from reading.
 */
public interface Settable<T> {

    /**
     * Updates the value of this field, firing change events
     * @param value new value
     * @return true if the value changed, false otherwise
     */
    boolean setValue(T value);

}
