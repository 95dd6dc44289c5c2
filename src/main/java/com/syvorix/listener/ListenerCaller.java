/*
 * Callback that applies one event, with its arguments, to a given listener.
 */
package com.syvorix.listener;

public interface ListenerCaller<T> {

    void call(T listener, Object... args) throws Exception;

}
