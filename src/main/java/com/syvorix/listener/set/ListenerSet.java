/*
 * Minimal listener collection; AdaptiveListenerSet treats a false return from add as a full set.
 */
package com.syvorix.listener.set;

import com.syvorix.util.function.Action;

public interface ListenerSet<T> {

    void forEach(Action<? super T> action);

    boolean add(T listener);

    Object[] toArray();

    boolean isEmpty();

    boolean remove(T obj);

}
