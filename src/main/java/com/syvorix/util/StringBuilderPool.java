/*
 * Shared pool of StringBuilders with 512-character initial capacity; release empties each builder
 * with setLength(0) before pooling it, so acquired builders start empty.
 */
package com.syvorix.util;

public final class StringBuilderPool {

    public static final ObjectPool<StringBuilder> pool = new ObjectPool<StringBuilder>(StringBuilderPool::createBuilder) {
        @Override
        public final void release(StringBuilder item) {
            item.setLength(0);
            super.release(item);
        }
    };

    // region - Object creation

    private static StringBuilder createBuilder() {
        return new StringBuilder(512);
    }

    // endregion
}
