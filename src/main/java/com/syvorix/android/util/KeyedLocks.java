package com.syvorix.android.util;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Keeps, for each String key, a {@link java.util.concurrent.locks.ReentrantLock} that can be locked and unlocked by key.
 * The object is internally synchronized, so all the updates of keys are atomic.
 */
public final class KeyedLocks {
    /**
     * Guarded by its own monitor. A key has an entry only while some thread holds or waits for its
     * lock.
     */
    private final Map<String, RefCountedLock> entries = new HashMap<>();

    private RefCountedLock lockEntryFor(String key) {
        RefCountedLock rcl = entries.get(key);
        if (rcl == null) {
            rcl = new RefCountedLock();
            entries.put(key, rcl);
        }
        return rcl;
    }

    /**
     * Acquires the lock for the given key, increasing the hold count to the key object.
     * If some other part of the code has currently locked that key, this call will suspend the
     * current thread until the other part code calls {@link #unlock(String)}
     *
     * @param key The key to be locked
     */
    public final void lock(String key) {
        RefCountedLock entry;
        synchronized (entries) {
            entry = lockEntryFor(key);
            // The hold is counted inside the monitor, before blocking outside it, so an unlock of
            // the same key cannot remove the entry this thread is about to wait on. Waiting
            // outside the monitor leaves other keys free.
            entry.incrementHolds();
        }
        entry.acquire();
    }

    /**
     * Decreases the hold count of the given key and releases its internal
     * {@link java.util.concurrent.locks.ReentrantLock}.
     * When the hold count is no longer positive, the entry of the key is removed
     *
     * @param key The key to be unlocked
     */
    public final void unlock(String key) {
        synchronized (entries) {
            // Must be called by the thread that locked the key, once per lock call, because the
            // lock is reentrant.
            RefCountedLock rcl = lockEntryFor(key);
            rcl.release();
            // The entry is dropped once nobody holds or waits, so the map does not grow with every
            // key ever used.
            if (!rcl.isInUse())
                entries.remove(key);
        }
    }

    static final class RefCountedLock {

        private final Lock lock = new ReentrantLock();
        private int holdCount = 0;

        final void incrementHolds() {
            holdCount++;
        }

        final void acquire() {
            lock.lock();
        }

        final void release() {
            holdCount--;
            lock.unlock();
        }

        final boolean isInUse() {
            return holdCount > 0;
        }
    }
}
