/*
 * Holds one ListenerSet and replaces it with a roomier kind whenever it refuses an add: first five
 * slots, then a 50-slot array, then a SortedListenerSet that always accepts. All other calls go
 * straight to the current delegate.
 */
package com.syvorix.listener.set;

import com.syvorix.util.function.Action;

public final class AdaptiveListenerSet<T> implements ListenerSet<T> {

    private ListenerSet<T> delegate = new SmallListenerSet<>();

    @Override
    public final void forEach(Action<? super T> action) {
        delegate.forEach(action);
    }

    @Override
    public final boolean add(T obj) {
        // Example: a sixth distinct listener is refused by the five-slot set, the five move into a
        // new array set, and the retry stores the sixth.
        while (!delegate.add(obj)) {
            ListenerSet<T> currentSet = delegate;
            ListenerSet<T> newSet;
            if (currentSet instanceof SmallListenerSet) {
                newSet = new ArrayListenerSet<>();
            } else if (currentSet instanceof ArrayListenerSet) {
                newSet = new SortedListenerSet<>();
            } else {
                throw new IllegalStateException("Invalid Set of class " + currentSet.getClass());
            }
            // The delegate is switched before copying, because addToDelegate writes into whatever
            // delegate is current.
            delegate = newSet;
            currentSet.forEach(this::addToDelegate); // Moves every element of the old set into the new delegate
        }
        return true;
    }

    private void addToDelegate(T obj) {
        delegate.add(obj);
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
