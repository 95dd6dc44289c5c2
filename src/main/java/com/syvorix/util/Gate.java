/*
 * One-shot latch: await blocks until open sets signaled and wakes every waiter; after that, await
 * returns at once.
 */
package com.syvorix.util;

public final class Gate {
    public boolean signaled;

    public Gate() {
        super();
    }

    public Gate(byte marker) {
        super();
        signaled = false;
    }

    public final synchronized void open() {
        signaled = true;

        notifyAll();
    }

    public final void await() throws InterruptedException {
        synchronized (this) {
            // The loop re-checks the flag after spurious wakeups.
            while (!signaled) {
                wait();
            }
        }
    }
}
