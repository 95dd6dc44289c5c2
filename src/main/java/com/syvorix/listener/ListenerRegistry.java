/*
 * Chainable registration operations: add by reference, plain or strong, and remove; each returns a
 * registry.
 */
package com.syvorix.listener;

import com.syvorix.util.IdentityWeakRef;

public interface ListenerRegistry<Interface> {

    ListenerRegistry<Interface> addReference(IdentityWeakRef<? extends Interface> listener);

    ListenerRegistry<Interface> removeListener(Interface listener);

    ListenerRegistry<Interface> addStrongListener(Interface listener);

    ListenerRegistry<Interface> addListener(Interface listener);

}
