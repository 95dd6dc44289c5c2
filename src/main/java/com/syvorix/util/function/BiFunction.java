/*
 * Maps two arguments to a result.
 */
package com.syvorix.util.function;

@FunctionalInterface
public interface BiFunction<T, U, R> {

    R apply(T t, U u);

}
