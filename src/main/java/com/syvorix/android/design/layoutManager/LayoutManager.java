/*
 * Abstract base for managers tied to a layout through a LayoutHolder, typed by three View
 * subclasses. Its constructor registers the manager with the holder's layout through
 * addWeakListener, so the holder's layout field must be set before any manager is built. It also
 * keeps a child-listener manager built for ChildListener and an observable content version that
 * starts at 0.
 */
package com.syvorix.android.design.layoutManager;

import android.view.View;

import com.syvorix.listener.ListenerManager;
import com.syvorix.listener.ProxyListenerManager;
import com.syvorix.observable.transform.BindableValue;

public abstract class LayoutManager<H extends View, C extends View, T extends View> {

    private final LayoutHolder host;

    private int spanCount = 2;
    private int leftIndex = -1, topIndex = -1, rightIndex = -1, bottomIndex = -1;

    private final ListenerManager<ChildListener> childListeners = new ProxyListenerManager<>(ChildListener.class);

    private int lastChildCount = 0;
    private boolean dirty = false;
    private int pendingCount = 0;

    protected final BindableValue<Integer> contentVersion = new BindableValue<>(0);

    public LayoutManager(LayoutHolder layoutHolder) {
        this.host = layoutHolder;
        this.host.layout.getHierarchyChangeListenerListenersManager().addWeakListener(this);
    }
}
