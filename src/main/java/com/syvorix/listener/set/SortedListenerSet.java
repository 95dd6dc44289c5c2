package com.syvorix.listener.set;

import com.syvorix.util.function.Action;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Unbounded list kept sorted by hashCode, with nulls last. Lookup is a binary search, then a scan
 * over equal hashes comparing by identity. add always returns true, so this is the final stage of
 * AdaptiveListenerSet.
 */
public final class SortedListenerSet<T> implements ListenerSet<T> {

    private final ArrayList<T> list = new ArrayList<>(LIST_SIZE);
    private static final int LIST_SIZE = 50;

    /**
     * Nulls sort after everything else. For example, hashes 3 and 7 give -1, and null against any
     * object gives 1.
     */
    private static int compareByHash(Object t1, Object t2) {
        if (t1 != null && t2 != null) {
            return Integer.compare(t1.hashCode(), t2.hashCode());
        } else if (t1 == null && t2 == null) {
            return 0;
        } else if (t1 == null) {
            return 1;
        } else {
            return -1;
        }
    }

    private static final Comparator<Object> hashComparator = SortedListenerSet::compareByHash;

    /**
     * Returns the index in {@link #list} of the object we're looking for: checks if there is an object in there that resolves identity-wise equal to the input parameter,
     * and returns its index. Uses a binary search on the hash codes.
     *
     * @param key the object to look for, compared by identity
     * @return the index of the object if it is stored in the list, otherwise a negative value {@code -(insertion point) - 1}
     */
    private int findIndex(Object key) {
        int index = Collections.binarySearch(list, key, hashComparator);
        // If a hash matches but no identical element exists, returns -index - 1. For example,
        // index 4 becomes -5, which add decodes back to 4, inside the run of equal hashes, so the
        // order holds.
        if (index >= 0) {
            // An element with the same hash was found, so search backwards and forwards looking for the exact same key
            int hash = key.hashCode();

            // Go backwards
            for (int i = index; i >= 0; i--) {
                if (list.get(i).hashCode() != hash) {
                    break;
                } else {
                    if (list.get(i) == key) {
                        return i;
                    }
                }
            }

            // Go forward
            for (int i = index + 1; i < list.size(); i++) {
                if (list.get(i).hashCode() != hash) {
                    break;
                } else {
                    if (list.get(i) == key) {
                        return i;
                    }
                }
            }
            // Object has actually not been found
            return -index - 1;
        } else {
            // Actually not found, return
            return index;
        }
    }

    @Override
    public final void forEach(Action<? super T> action) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) != null) {
                action.accept(list.get(i));
            }
        }
    }

    @Override
    public final boolean add(T obj) {
        int index = findIndex(obj);
        // Identical objects are not added twice, and the insertion point keeps the list sorted.
        if (index < 0)
            list.add(-index - 1, obj);
        return true;
    }

    @Override
    public final Object[] toArray() {
        // Null elements are skipped, which leaves trailing null slots in the array; dispatch skips
        // nulls.
        Object[] array = new Object[list.size()];
        int nextIndex = 0;
        for (int i = 0; i < list.size(); i++) {
            T elem = list.get(i);
            if (elem != null) {
                array[nextIndex] = elem;
                nextIndex++;
            }
        }
        return array;
    }

    @Override
    public final boolean isEmpty() {
        return list.isEmpty();
    }

    @Override
    public final boolean remove(T obj) {
        int index = findIndex(obj);
        if (index >= 0) {
            // Removal shifts later elements left, so the sort order is kept.
            list.remove(index);
            return true;
        } else {
            return false;
        }
    }

}
