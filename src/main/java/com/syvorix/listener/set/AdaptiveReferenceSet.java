/*
 * Reference counterpart of AdaptiveListenerSet. It starts with a WeakSet, and whenever an add of a
 * reference or a bare listener is refused, it upgrades to a WeakReferenceArraySet and then to a
 * WeakReferenceSet. Each upgrade re-adds the existing IdentityWeakRef objects as they are instead
 * of wrapping their listeners again.
 */
package com.syvorix.listener.set;

import com.syvorix.util.function.Action;
import com.syvorix.util.IdentityWeakRef;

public final class AdaptiveReferenceSet<T> implements ReferenceListenerSet<T> {

    private ReferenceListenerSet<T> delegate = new WeakSet<>();

    @Override
    public final void forEachReference(Action<? super IdentityWeakRef<? extends T>> action) {
        delegate.forEachReference(action);
    }

    @Override
    public final boolean addReference(IdentityWeakRef<? extends T> ref) {
        // WeakReferenceSet returns true from both adds, so this loop ends by the second upgrade at
        // most.
        while (!delegate.addReference(ref)) {
            upgradeDelegate();
        }
        return true;
    }

    @Override
    public final boolean add(T obj) {
        while (!delegate.add(obj)) {
            upgradeDelegate();
        }
        return true;
    }

    private void upgradeDelegate() {
        ReferenceListenerSet<T> currentSet = delegate;
        ReferenceListenerSet<T> newSet;
        if (currentSet instanceof WeakSet) {
            newSet = new WeakReferenceArraySet<>();
        } else if (currentSet instanceof WeakReferenceArraySet) {
            newSet = new WeakReferenceSet<>();
        } else {
            throw new IllegalStateException("Invalid Set of class " + currentSet.getClass());
        }
        // The delegate is replaced before copying, because addReferenceToDelegate writes into the
        // current delegate.
        delegate = newSet;
        currentSet.forEachReference(this::addReferenceToDelegate); // Moves every reference of the old set into the new delegate
    }

    private void addReferenceToDelegate(IdentityWeakRef<? extends T> ref) {
        delegate.addReference(ref);
    }

    @Override
    public final Object[] toArray() {
        return delegate.toArray();
    }

    @Override
    public final boolean isEmpty() {
        return delegate.isEmpty();
    }

    @Override
    public final boolean remove(T obj) {
        return delegate.remove(obj);
    }
}
