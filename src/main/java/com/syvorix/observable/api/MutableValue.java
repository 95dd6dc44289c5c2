/*
 * Combines reading and observing a value with setting it.
 */
package com.syvorix.observable.api;

public interface MutableValue<T> extends ReadableValue<T>, Settable<T> {}
