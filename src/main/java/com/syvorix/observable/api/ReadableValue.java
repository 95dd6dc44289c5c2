/*
 * Read access to a value together with the registry of its change listeners.
 */
package com.syvorix.observable.api;

import com.syvorix.listener.ListenerRegistry;
import com.syvorix.observable.ValueListener;

public interface ReadableValue<T> {

    T getValue();

    ListenerRegistry<ValueListener<? super T>> getObservers();

}
