/*
 * Weak reference compared by referent identity: equals matches another reference with the same
 * referent, or the referent object itself.
 */
package com.syvorix.util;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public final class IdentityWeakRef<T> extends WeakReference<T> {

    private final int hash;

    public IdentityWeakRef(T referent) {
        super(referent);
        // The identity hash is taken now, so hashCode stays stable after the referent is
        // collected.
        hash = System.identityHashCode(referent);
    }

    @Override
    public final boolean equals(Object obj) {
        T t = get();
        // Two cleared references compare equal, since both get() calls return null.
        if (obj instanceof Reference<?>)
            return t == ((Reference<?>) obj).get();
        else
            return t == obj;

    }

    @Override
    public final int hashCode() {
        return hash;
    }
}
