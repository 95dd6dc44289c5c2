/*
 * Produces a value on each call to get.
 */
package com.syvorix.util.function;

@FunctionalInterface
public interface Supplier<T>{

    T get();

}
