/*
 * An empty generic interface that declares no methods.
 */
package com.syvorix.listener.legacy;

public interface LegacyListener<T> {}
