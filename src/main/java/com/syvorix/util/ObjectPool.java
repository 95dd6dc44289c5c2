/*
 * Synchronized stack of reusable objects: acquire pops the most recently released item or asks the
 * factory for a new one, and release keeps an item only while fewer than maxSize are held.
 */
package com.syvorix.util;

import com.syvorix.util.factory.Factory;

import java.util.ArrayList;
import java.util.List;

public class ObjectPool<T> {
    private final List<T> items;
    private final int maxSize;
    private final Factory<T> factory;

    public ObjectPool(Factory<T> factory, int maxSize) {
        this.factory = factory;
        this.maxSize = maxSize;
        this.items = new ArrayList<>(maxSize);
    }

    public ObjectPool(Factory<T> factory) {
        // The default cap is the processor count at construction.
        this(factory, Runtime.getRuntime().availableProcessors());
    }

    public final T acquire() {
        synchronized (items) {
            if (!items.isEmpty()) {
                return items.remove(items.size() - 1);
            }
        }
        // The factory runs outside the lock, so concurrent misses each create an object.
        return factory.create();
    }

    public void release(T item) {
        synchronized (items) {
            // Items past the cap are not kept by the pool.
            if(items.size() < maxSize) {
                items.add(item);
            }
        }
    }
}
