/*
 * Listener collection that takes an IdentityWeakRef or a bare listener; AdaptiveReferenceSet
 * treats a false add as full.
 */
package com.syvorix.listener.set;

import com.syvorix.util.function.Action;
import com.syvorix.util.IdentityWeakRef;

public interface ReferenceListenerSet<T> {

    void forEachReference(Action<? super IdentityWeakRef<? extends T>> action);

    boolean addReference(IdentityWeakRef<? extends T> ref);

    boolean add(T obj);

    Object[] toArray();

    boolean isEmpty();

    boolean remove(T obj);

}
