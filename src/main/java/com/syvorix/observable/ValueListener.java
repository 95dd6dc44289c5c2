package com.syvorix.observable;

import com.syvorix.observable.api.ReadableValue;

/**
 * Receives change notifications from a ReadableValue. When forced is true, oldValue and newValue
 * can be the same object.
 */
public interface ValueListener<T> {
    /**
     * This method gets called when data is changed
     * @param source the source of the value
     * @param oldValue value before the change
     * @param newValue value after the change
     * @param forced if the value is the same that was notified before
     */
    void onDataChanged(ReadableValue<? extends T> source, T oldValue, T newValue, boolean forced);
}
