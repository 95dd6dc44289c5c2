/*
 * Maps one argument to a result.
 */
package com.syvorix.util.function;

@FunctionalInterface
public interface Function<T, R>{

    R apply(T t);

}
