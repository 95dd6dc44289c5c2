package com.syvorix.listener.set;

import com.syvorix.util.function.Action;

/**
 * Fixed 50 slots compared by identity. Removals leave null holes that later adds reuse. add
 * returns false only when every slot is filled and obj is absent.
 */
public final class ArrayListenerSet<T> implements ListenerSet<T> {

    private final T[] currentArray = (T[]) new Object[ARRAY_LISTENER_SIZE];
    private static final int ARRAY_LISTENER_SIZE = 50;

    @Override
    public final void forEach(Action<? super T> action) {
        for (int i = 0; i < ARRAY_LISTENER_SIZE; i++)
            if (currentArray[i] != null) {
                action.accept(currentArray[i]);
            }
    }

    @Override
    public final boolean add(T obj) {
        // The first free slot is taken only after the rest of the array is checked for obj, since
        // a removal may leave a hole before an existing copy. Adding null matches the first empty
        // slot and changes nothing.
        for (int i = 0; i < ARRAY_LISTENER_SIZE; i++) {
            if (currentArray[i] == obj) {
                return true;
            } else if (currentArray[i] == null) {
                // Object identity does not exist here but an empty spot has been found: check the remaining array anyways to be sure
                for (int y = i + 1; y < ARRAY_LISTENER_SIZE; y++) {
                    if (currentArray[y] == obj) {
                        // Object identity already exists: return
                        return true;
                    }
                }

                // Object identity does not exist: add it
                currentArray[i] = obj;
                return true;
            }
        }

        // No empty spot has been found and the object is not in the list: this array is full!
        return false;
    }

    @Override
    public final Object[] toArray() {
        // Two passes: count the non-null slots, then copy them in slot order, so the result holds
        // no nulls.
        int nonnullElements = 0;
        for (int i = 0; i < ARRAY_LISTENER_SIZE; i++)
            if (currentArray[i] != null) {
                nonnullElements++;
            }

        Object[] a = new Object[nonnullElements];
        int arrayIndex = 0;
        for (int i = 0; i < ARRAY_LISTENER_SIZE; i++)
            if (currentArray[i] != null) {
                a[arrayIndex] = currentArray[i];
                arrayIndex++;
            }

        return a;
    }

    @Override
    public final boolean isEmpty() {
        for (int i = 0; i < ARRAY_LISTENER_SIZE; i++)
            if (currentArray[i] != null) {
                return false;
            }
        return true;
    }

    @Override
    public final boolean remove(T obj) {
        for (int i = 0; i < ARRAY_LISTENER_SIZE; i++)
            if (currentArray[i] == obj) {
                currentArray[i] = null;
                return true;
            }
        return false;
    }
}
