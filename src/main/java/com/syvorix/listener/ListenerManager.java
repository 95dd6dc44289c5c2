/*
 * Keeps listeners in two sets, both created on first use: one holds them through IdentityWeakRef
 * and one holds them directly. dispatch delivers events to both sets. Each add path first removes
 * the listener from the other set, so a listener added here is called once per dispatch. Every
 * change marks a cached array snapshot dirty. dispatch reads the snapshots, which are rebuilt
 * under the lock only when dirty, so it iterates without holding the lock. Subclasses supply
 * createCaller, an object of the listener type, and ProxyListenerManager routes its calls into
 * dispatch.
 */
package com.syvorix.listener;

import com.syvorix.listener.set.AdaptiveListenerSet;
import com.syvorix.listener.set.AdaptiveReferenceSet;
import com.syvorix.listener.set.ListenerSet;
import com.syvorix.listener.set.ReferenceListenerSet;
import com.syvorix.util.IdentityWeakRef;

public abstract class ListenerManager<Interface> implements ListenerCaller<Interface>, ListenerRegistry<Interface> {

    private ReferenceListenerSet<Interface> referenceListeners;
    private ListenerSet<Interface> strongListeners;
    private Interface caller;
    /**
     * Guards both sets, both caches and their dirty flags.
     */
    private final Object lock = new Object();

    private boolean referenceCacheDirty = true;
    private Object[] referenceCache = null;

    private boolean strongCacheDirty = true;
    private Object[] strongCache = null;

    /**
     * insertReference, replaceWithStrong and addWeakListener throw while this is true; removal
     * does not check it, and it starts false.
     */
    private boolean singleMode = false;

    private ListenerManager<Interface> insertReference(IdentityWeakRef<? extends Interface> ref) {
        checkNotSingleMode();
        synchronized (lock) {
            if (ref != null) {
                Interface obj = ref.get();
                // The strong set is touched only if it already exists, so a reference add never
                // creates it, and a cleared reference skips this step.
                if (strongListeners != null && obj != null) {
                    if(getStrongListeners().remove(obj))
                        markStrongCacheDirty();
                }
                // AdaptiveReferenceSet.addReference returns true even for duplicates, so the cache
                // is marked dirty on every such call.
                if (getReferenceListeners().addReference(ref))
                    markReferenceCacheDirty();
            }
            return this;
        }
    }

    private ReferenceListenerSet<Interface> getReferenceListeners() {
        synchronized (lock) {
            if (referenceListeners == null)
                referenceListeners = new AdaptiveReferenceSet<>();
            return referenceListeners;
        }
    }

    /**
     * Removing from the reference set first keeps the listener from being called twice per
     * dispatch, once weakly and once strongly.
     */
    private ListenerManager<Interface> replaceWithStrong(Interface listener) {
        checkNotSingleMode();
        removeFromReferences(listener);
        synchronized (lock) {
            if (listener != null)
                if (getStrongListeners().add(listener))
                    markStrongCacheDirty();

            return this;
        }
    }

    private ListenerSet<Interface> getStrongListeners() {
        synchronized (lock) {
            if (strongListeners == null)
                strongListeners = new AdaptiveListenerSet<>();
            return strongListeners;
        }
    }

    private ListenerManager<Interface> removeEverywhere(Interface listener) {
        removeFromReferences(listener);
        synchronized (lock) {
            // Checking the field avoids creating an empty set just to remove from it.
            if (strongListeners != null)
                if (getStrongListeners().remove(listener))
                    markStrongCacheDirty();

            return this;
        }
    }

    private void checkNotSingleMode() {
        if (singleMode)
            throw new IllegalStateException("ListenerManager is in single mode! Please call set...");
    }

    private void removeFromReferences(Interface listener) {
        synchronized (lock) {
            if (referenceListeners != null)
                if (getReferenceListeners().remove(listener))
                    markReferenceCacheDirty();
        }
    }

    private void markStrongCacheDirty() {
        synchronized (lock) {
            strongCacheDirty = true;
        }
    }

    private void markReferenceCacheDirty() {
        synchronized (lock) {
            referenceCacheDirty = true;
        }
    }

    /**
     * Called lazily by {@link #getCaller()} to create the caller of this ListenerManager
     *
     * @return an implementation of {@code <Interface>}, used to call methods in this ListenerManager
     */
    protected abstract Interface createCaller();

    /**
     * Snapshots are taken before the loops, so listeners added or removed during a dispatch take
     * effect on the next one. Weakly held listeners run before strong ones.
     */
    protected final void dispatch(ListenerCaller<Interface> c, Object... args) {
        Exception exc = null;

        // Call all references
        Object[] refs = getReferenceCache();
        if(refs != null) {
            for (Object ref : refs) {
                if (ref != null) {
                    // Reference-cache entries are the IdentityWeakRef objects from the reference
                    // set's toArray. A cleared one returns null and is skipped.
                    Interface obj = ((IdentityWeakRef<Interface>) ref).get();
                    if (obj != null) {
                        try {
                            c.call(obj, args);
                        } catch (Exception e) {
                            // Failures are caught per listener so the rest still run, and only the
                            // latest exception is kept.
                            exc = e;
                        }
                    }
                }
            }
        }

        // Call all strongs
        Object[] strongs = getStrongCache();
        if(strongs != null) {
            for (Object obj : strongs) {
                if (obj != null) {
                    try {
                        c.call((Interface) obj, args);
                    } catch (Exception e) {
                        exc = e;
                    }
                }
            }
        }

        // Once every listener has run, the kept exception is printed and rethrown: unchecked ones
        // as they are, checked ones wrapped in RuntimeException.
        if (exc != null) {
            exc.printStackTrace();
            if (exc instanceof RuntimeException)
                throw (RuntimeException) exc;
            else
                throw new RuntimeException(exc);
        }
    }

    /**
     * Moves listener from the strong set into the weak set; a null listener is only removed.
     */
    public final ListenerManager<Interface> addWeakListener(Interface listener) {
        checkNotSingleMode();
        synchronized (lock) {
            if (strongListeners != null)
                if (getStrongListeners().remove(listener))
                    markStrongCacheDirty();

            // The bare listener is passed on, and the reference set does the wrapping, as
            // WeakReferenceArraySet and WeakReferenceSet do.
            if (listener != null)
                if (getReferenceListeners().add(listener))
                    markReferenceCacheDirty();
            return this;
        }
    }

    @Override
    public final ListenerRegistry removeListener(Object listener) {
        return removeEverywhere((Interface) listener);
    }

    @Override
    public final ListenerRegistry addReference(IdentityWeakRef<? extends Interface> listener) {
        return insertReference(listener);
    }

    /**
     * @return the caller, as first created with {@link #createCaller()}
     * @throws IllegalStateException if {@link #createCaller()} returned null
     */
    public final Interface getCaller() {
        // The caller is created on first use and kept. If createCaller returns null, the field
        // stays null and the next call tries again.
        if (caller == null) {
            caller = createCaller();
            if (caller == null)
                throw new IllegalStateException("The caller cannot be null!");
        }
        return caller;
    }

    @Override
    public final ListenerRegistry addStrongListener(Object listener) {
        return replaceWithStrong((Interface) listener);
    }

    @Override
    public final ListenerRegistry addListener(Object listener) {
        return addWeakListener((Interface) listener);
    }

    /**
     * The fast path reads the snapshot without the lock. A dirty flag, or a null cache (which an
     * empty set leaves), falls through to the locked rebuild. Example: with no reference
     * listeners, every call takes the lock and returns null.
     */
    protected final Object[] getReferenceCache() {
        if (!referenceCacheDirty) {
            Object[] cache = referenceCache;
            if (cache != null)
                return cache;
        }
        synchronized (lock) {
            // Rechecked under the lock, since another thread may have rebuilt the cache meanwhile.
            if (referenceCacheDirty || referenceCache == null) {
                // Null, not an empty array, stands for no listeners, and dispatch checks for it.
                if (referenceListeners == null || referenceListeners.isEmpty())
                    referenceCache = null;
                else
                    referenceCache = referenceListeners.toArray();
                referenceCacheDirty = false;
            }
            return referenceCache;
        }
    }

    /**
     * Same scheme as getReferenceCache, but this snapshot holds the strong listeners themselves.
     */
    protected final Object[] getStrongCache() {
        if (!strongCacheDirty) {
            Object[] cache = strongCache;
            if (cache != null)
                return cache;
        }
        synchronized (lock) {
            if (strongCacheDirty || strongCache == null) {
                if (strongListeners == null || strongListeners.isEmpty())
                    strongCache = null;
                else
                    strongCache = strongListeners.toArray();
                strongCacheDirty = false;
            }
            return strongCache;
        }
    }

}
