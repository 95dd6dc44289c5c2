/*
 * Shares one process-wide pool of 8192-byte buffers; acquire returns a pooled or new buffer and
 * release offers one back for reuse.
 */
package com.syvorix.util;

public final class BufferPool {

    public static final ObjectPool<byte[]> pool = new ObjectPool<>(BufferPool::createBuffer);

    public static void release(byte[] buffer) {
        pool.release(buffer);
    }

    public static byte[] acquire() {
        return pool.acquire();
    }

    // region - Object creation

    private static byte[] createBuffer() {
        return new byte[8192];
    }

    // endregion
}
