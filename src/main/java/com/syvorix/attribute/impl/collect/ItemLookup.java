/*
 * Gives per-item, per-tag access to combined values. It holds the collection together with a map
 * from each item to its TagMap.
 */
package com.syvorix.attribute.impl.collect;

import java.util.Collection;
import java.util.Map;

public final class ItemLookup<T, C extends Collection<? extends T>> {
    final C items;
    private final Map<T, TagMap<T>> itemMap;

    public ItemLookup(final C items, final Map<T, TagMap<T>> itemMap) {
        this.items = items;
        this.itemMap = itemMap;
    }

    private TagMap<T> findItem(final T item) {
        // A null item throws NullPointerException, and an item missing from the map throws
        // IllegalStateException, so there is never a silent null for an unknown item.
        if (item == null) throw new NullPointerException();
        final TagMap<T> res = this.itemMap.get(item);
        if (res == null) {
            throw new IllegalStateException("Invalid item");
        }
        return res;
    }

    public final <O> O get(final T item, final String tag) {
        return this.findItem(item).getTag(tag);
    }
}
