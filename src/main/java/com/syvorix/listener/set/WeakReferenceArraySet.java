package com.syvorix.listener.set;

import com.syvorix.util.function.Action;
import com.syvorix.util.IdentityWeakRef;

/**
 * Fixed 50 slots of IdentityWeakRef, compared by referent identity. A slot whose referent was
 * collected counts as free and is overwritten by later adds.
 */
public final class WeakReferenceArraySet<T> implements ReferenceListenerSet<T> {

    private final IdentityWeakRef<? extends T>[] currentArray = (IdentityWeakRef<? extends T>[]) new IdentityWeakRef<?>[ARRAY_LISTENER_SIZE];
    private static final int ARRAY_LISTENER_SIZE = 50;

    @Override
    public final void forEachReference(Action<? super IdentityWeakRef<? extends T>> action) {
        for (int i = 0; i < ARRAY_LISTENER_SIZE; i++) {
            if (currentArray[i] != null) {
                action.accept(currentArray[i]);
            }
        }
    }

    @Override
    public final boolean addReference(IdentityWeakRef<? extends T> ref) {
        // For an already cleared ref, obj is null and matches any cleared slot, so it is then
        // reported as present without being stored.
        T obj = ref.get();
        for (int i = 0; i < ARRAY_LISTENER_SIZE; i++) {
            if (currentArray[i] != null) {
                if (currentArray[i].get() == obj) {
                    // Object identity already exists: return
                    return true;
                }
            }

            // A cleared referent frees the slot, so listeners that were collected do not keep the
            // array full.
            if (currentArray[i] == null || currentArray[i].get() == null) {
                // Object identity does not exist here but an empty spot has been found: check the remaining array anyways to be sure
                for (int y = i + 1; y < ARRAY_LISTENER_SIZE; y++) {
                    if (currentArray[y] != null) {
                        if (currentArray[y].get() == obj) {
                            // Object identity already exists: return
                            return true;
                        }
                    }
                }

                // Object identity does not exist: add it
                currentArray[i] = ref;
                return true;
            }
        }

        // No empty spot has been found and the object is not in the list: this array is full!
        return false;
    }

    @Override
    public final boolean add(T obj) {
        for (int i = 0; i < ARRAY_LISTENER_SIZE; i++) {
            if (currentArray[i] != null) {
                if (currentArray[i].get() == obj) {
                    // Object identity already exists: return
                    return true;
                }
            }

            // Same slot rules as addReference, but wraps obj in a new IdentityWeakRef.
            if (currentArray[i] == null || currentArray[i].get() == null) {
                // Object identity does not exist here but an empty spot has been found: check the remaining array anyways to be sure
                for (int y = i + 1; y < ARRAY_LISTENER_SIZE; y++) {
                    if (currentArray[y] != null) {
                        if (currentArray[y].get() == obj) {
                            // Object identity already exists: return
                            return true;
                        }
                    }
                }

                // Object identity does not exist: add it
                currentArray[i] = new IdentityWeakRef<>(obj);
                return true;
            }
        }

        // No empty spot has been found and the object is not in the list: this array is full!
        return false;
    }

    @Override
    public final Object[] toArray() {
        int nonnullElements = 0;
        for (int i = 0; i < ARRAY_LISTENER_SIZE; i++) {
            if (currentArray[i] != null) {
                nonnullElements++;
            }
        }

        // Slots holding cleared references are still copied; dispatch skips their null referents.
        IdentityWeakRef[] a = new IdentityWeakRef[nonnullElements];
        int arrayIndex = 0;
        for (int i = 0; i < ARRAY_LISTENER_SIZE; i++) {
            if (currentArray[i] != null) {
                a[arrayIndex] = currentArray[i];
                arrayIndex++;
            }
        }

        // Both passes use the same non-null test, so the lengths agree unless the array changes
        // between them.
        if (a.length != arrayIndex)
            throw new IllegalStateException();

        return a;
    }

    @Override
    public final boolean isEmpty() {
        // A slot whose referent was collected still counts as non-empty.
        for (int i = 0; i < ARRAY_LISTENER_SIZE; i++) {
            if (currentArray[i] != null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Scans every slot, clearing all matches of obj and every cleared reference. Returns true
     * whenever a slot was nulled, even one freed only because its referent was collected.
     */
    @Override
    public final boolean remove(T obj) {
        boolean removed = false;
        for (int i = 0; i < ARRAY_LISTENER_SIZE; i++) {
            if (currentArray[i] != null) {
                if(currentArray[i].get() == null || currentArray[i].get() == obj) {
                    currentArray[i] = null;
                    removed = true;
                }
            }
        }
        return removed;
    }
}
