/*
 * Holds at most five listeners in fixed fields, compared by identity. A duplicate add reports
 * success without storing twice. A sixth distinct listener is refused with false, so
 * AdaptiveListenerSet can move to a bigger set. Removal nulls the matching field, leaving a gap
 * that the next add reuses.
 */
package com.syvorix.listener.set;

import com.syvorix.util.function.Action;

public final class SmallListenerSet<T> implements ListenerSet<T> {

    private T first;
    private T second;
    private T third;
    private T fourth;
    private T fifth;

    @Override
    public final void forEach(Action<? super T> action) {
        if (first != null)
            action.accept(first);
        if (second != null)
            action.accept(second);
        if (third != null)
            action.accept(third);
        if (fourth != null)
            action.accept(fourth);
        if (fifth != null)
            action.accept(fifth);
    }

    @Override
    public final boolean add(T obj) {
        // The identity check comes first, so a listener already present returns true. While any
        // field is empty, a null argument also matches here, and nothing is stored.
        if (first == obj || second == obj || third == obj || fourth == obj || fifth == obj)
            return true;

        // Fills the first empty field in order, so toArray follows slot order, not insertion
        // order: add A, B, C, remove A, add D, and toArray gives D, B, C.
        if (first == null)
            first = obj;
        else if (second == null)
            second = obj;
        else if (third == null)
            third = obj;
        else if (fourth == null)
            fourth = obj;
        else if (fifth == null)
            fifth = obj;
        else
            return false;
        return true;
    }

    @Override
    public final Object[] toArray() {
        // Counting first gives a result with no null gaps and exactly one entry per listener; an
        // empty set yields a zero-length array.
        int nonnullElements = 0;
        if (first != null) nonnullElements++;
        if (second != null) nonnullElements++;
        if (third != null) nonnullElements++;
        if (fourth != null) nonnullElements++;
        if (fifth != null) nonnullElements++;

        Object[] a = new Object[nonnullElements];
        int arrayIndex = 0;
        if (first != null) {
            a[arrayIndex] = first;
            arrayIndex++;
        }
        if (second != null) {
            a[arrayIndex] = second;
            arrayIndex++;
        }
        if (third != null) {
            a[arrayIndex] = third;
            arrayIndex++;
        }
        if (fourth != null) {
            a[arrayIndex] = fourth;
            arrayIndex++;
        }
        if (fifth != null) {
            a[arrayIndex] = fifth;
        }

        return a;
    }

    @Override
    public final boolean isEmpty() {
        return first == null && second == null && third == null && fourth == null && fifth == null;
    }

    @Override
    public final boolean remove(T obj) {
        if(first == obj) {
            first = null;
            return true;
        } else if(second == obj) {
            second = null;
            return true;
        } else if(third == obj) {
            third = null;
            return true;
        } else if(fourth == obj) {
            fourth = null;
            return true;
        } else if(fifth == obj) {
            fifth = null;
            return true;
        }
        return false;
    }
}
