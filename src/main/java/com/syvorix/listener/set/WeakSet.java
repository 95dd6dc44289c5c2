/*
 * Keeps up to five listeners, each held through an IdentityWeakRef in its own field, so a listener
 * reachable from nowhere else can still be collected. add and addReference first test membership
 * by identity, then fill the first slot that is null or whose referent has been cleared. remove
 * empties every slot that matches and also any cleared slot it passes. isEmpty, toArray and
 * forEachReference look only at whether a field is null, so a cleared reference still counts until
 * remove runs or a later add replaces it.
 */
package com.syvorix.listener.set;

import com.syvorix.util.IdentityWeakRef;
import com.syvorix.util.function.Action;

/**
 * A set that holds a maximum of 5 references
 */
public final class WeakSet<T> implements ReferenceListenerSet<T> {

    /**
     * Slots are scanned in order from first to fifth; null means the slot was never used or has
     * been removed.
     */
    private IdentityWeakRef<? extends T> first, second, third, fourth, fifth;

    @Override
    public final boolean add(final T listener) {
        // A listener already present counts as added without taking a second slot.
        if (contains(listener)) {
            return true;
        }
        // A slot whose referent was collected is reused, so if first was cleared a new listener
        // lands there even when second is live.
        if (first == null || first.get() == null) {
            first = new IdentityWeakRef<>(listener);
        } else if (second == null || second.get() == null) {
            second = new IdentityWeakRef<>(listener);
        } else if (third == null || third.get() == null) {
            third = new IdentityWeakRef<>(listener);
        } else if (fourth == null || fourth.get() == null) {
            fourth = new IdentityWeakRef<>(listener);
        } else if (fifth == null || fifth.get() == null) {
            fifth = new IdentityWeakRef<>(listener);
        } else {
            // All five slots hold live referents, so nothing is stored.
            return false;
        }
        return true;
    }

    @Override
    public final boolean addReference(final IdentityWeakRef<? extends T> reference) {
        final T listener = reference.get();
        // The membership test is skipped when the referent is already gone, and the caller's
        // reference object itself is stored rather than a new wrapper.
        if (listener != null && contains(listener)) {
            return true;
        }
        if (first == null || first.get() == null) {
            first = reference;
        } else if (second == null || second.get() == null) {
            second = reference;
        } else if (third == null || third.get() == null) {
            third = reference;
        } else if (fourth == null || fourth.get() == null) {
            fourth = reference;
        } else if (fifth == null || fifth.get() == null) {
            fifth = reference;
        } else {
            return false;
        }
        return true;
    }

    @Override
    public final boolean remove(final T listener) {
        boolean removed = false;
        // Every slot is checked instead of stopping at the first match, and any collected slot is
        // dropped as well, so the result can be true even when the listener was never present.
        if (first != null && (first.get() == listener || first.get() == null)) {
            first = null;
            removed = true;
        }
        if (second != null && (second.get() == listener || second.get() == null)) {
            second = null;
            removed = true;
        }
        if (third != null && (third.get() == listener || third.get() == null)) {
            third = null;
            removed = true;
        }
        if (fourth != null && (fourth.get() == listener || fourth.get() == null)) {
            fourth = null;
            removed = true;
        }
        if (fifth != null && (fifth.get() == listener || fifth.get() == null)) {
            fifth = null;
            removed = true;
        }
        return removed;
    }

    @Override
    public final boolean isEmpty() {
        // Only nulls are tested, so slots holding cleared references keep the set non-empty.
        return first == null && second == null && third == null && fourth == null && fifth == null;
    }

    @Override
    public final Object[] toArray() {
        // The array holds the IdentityWeakRef objects rather than the listeners, sized by the
        // non-null slots and filled in slot order.
        Object[] a = new Object[(first != null ? 1 : 0) + (second != null ? 1 : 0) + (third != null ? 1 : 0) + (fourth != null ? 1 : 0) + (fifth != null ? 1 : 0)];
        int i = 0;
        if (first != null) {
            a[i] = first;
            i++;
        }
        if (second != null) {
            a[i] = second;
            i++;
        }
        if (third != null) {
            a[i] = third;
            i++;
        }
        if (fourth != null) {
            a[i] = fourth;
            i++;
        }
        if (fifth != null) {
            a[i] = fifth;
            i++;
        }
        // The count differs only if a field changed between sizing and copying, which is reported
        // as an exception.
        if (i != a.length) {
            throw new IllegalStateException();
        }
        return a;
    }

    @Override
    public final void forEachReference(Action<? super IdentityWeakRef<? extends T>> action) {
        // Cleared references are passed too, so the action must handle get() returning null.
        if (first != null) action.accept(first);
        if (second != null) action.accept(second);
        if (third != null) action.accept(third);
        if (fourth != null) action.accept(fourth);
        if (fifth != null) action.accept(fifth);
    }

    private boolean contains(final T listener) {
        // Comparison is by identity with ==, not equals.
        return (first != null && first.get() == listener) || (second != null && second.get() == listener) || (third != null && third.get() == listener) || (fourth != null && fourth.get() == listener) || (fifth != null && fifth.get() == listener);
    }
}
