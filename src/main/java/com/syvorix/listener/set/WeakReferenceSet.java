/*
 * Unbounded hash set of IdentityWeakRef entries and the last stage of AdaptiveReferenceSet, so
 * both adds always return true. References whose get() returns null are swept out at size
 * intervals and before every toArray.
 */
package com.syvorix.listener.set;

import com.syvorix.util.function.Action;
import com.syvorix.util.IdentityWeakRef;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public final class WeakReferenceSet<T> implements ReferenceListenerSet<T> {

    private final Set<IdentityWeakRef<? extends T>> references = new HashSet<>(50);

    private void purgeCleared() {
        Iterator<IdentityWeakRef<? extends T>> it = references.iterator();
        IdentityWeakRef<? extends T> ref;
        while (it.hasNext()) {
            ref = it.next();
            if (ref.get() == null)
                it.remove();
        }
    }

    @Override
    public final void forEachReference(Action<? super IdentityWeakRef<? extends T>> action) {
        for (IdentityWeakRef<? extends T> ref : references)
            action.accept(ref);
    }

    @Override
    public final boolean addReference(IdentityWeakRef<? extends T> ref) {
        // Sweeps when the size is a multiple of 100, including zero: with 100 entries, adding the
        // 101st purges cleared references first. Duplicate detection rests on IdentityWeakRef's
        // equals and hashCode.
        if(references.size() % 100 == 0)
            purgeCleared();
        references.add(ref);
        return true;
    }

    @Override
    public final boolean add(T obj) {
        if(references.size() % 100 == 0)
            purgeCleared();
        references.add(new IdentityWeakRef<>(obj));
        return true;
    }

    @Override
    public final Object[] toArray() {
        purgeCleared();
        return references.toArray();
    }

    @Override
    public final boolean isEmpty() {
        // Cleared references still count, so this can be false when no listener is reachable.
        return references.isEmpty();
    }

    @Override
    public final boolean remove(T obj) {
        // At sizes divisible by ten, a full scan matches by get() and also drops cleared
        // references. Otherwise a fresh wrapper is looked up by hash.
        if(references.size() % 10 == 0) {
            IdentityWeakRef<? extends T> ref;
            Iterator<IdentityWeakRef<? extends T>> it = references.iterator();
            boolean removed = false;
            while (it.hasNext()) {
                ref = it.next();
                if (ref.get() == null)
                    it.remove();
                else if (ref.get() == obj) {
                    it.remove();
                    removed = true;
                }
            }
            return removed;
        } else {
            return references.remove(new IdentityWeakRef<>(obj));
        }
    }

}
