/*
 * Callback taking one argument and returning nothing.
 */
package com.syvorix.util.function;

@FunctionalInterface
public interface Action<T>{

    void accept(T t);

}
