/*
 * Callback taking two arguments and returning nothing.
 */
package com.syvorix.util.function;

@FunctionalInterface
public interface BiAction<T, U>{

    void accept(T t,U u);

}
