package com.syvorix.util.factory;

/**
 * Creates a new instance each call, usable as a lambda target.
 */
@FunctionalInterface
public interface Factory<T> {

    T create();

}
