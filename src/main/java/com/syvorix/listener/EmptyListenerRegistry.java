/*
 * A registry that ignores every registration and removal and returns itself, so chained calls keep
 * working. One shared instance serves all listener types.
 */
package com.syvorix.listener;

import com.syvorix.util.IdentityWeakRef;

public final class EmptyListenerRegistry<I> implements ListenerRegistry<I> {

    public static final EmptyListenerRegistry INSTANCE = new EmptyListenerRegistry();

    /**
     * The private constructor keeps INSTANCE the only object.
     */
    private EmptyListenerRegistry() {}

    @Override
    public final ListenerRegistry<I> addReference(IdentityWeakRef<? extends I> listener) {
        return this;
    }

    @Override
    public final ListenerRegistry<I> removeListener(I listener) {
        return this;
    }

    @Override
    public final ListenerRegistry<I> addStrongListener(I listener) {
        return this;
    }

    @Override
    public final ListenerRegistry<I> addListener(I listener) {
        return this;
    }

}
