/*
 * Buffered input stream whose working buffer is borrowed from BufferPool and given back on close.
 * read, skip and available serve bytes from buf between pos and count, and fill refills from the
 * wrapped stream when they run out. A large read with no mark bypasses the buffer. mark and reset
 * keep the bytes from markPos onward, which fill preserves by compacting the buffer or growing it
 * up to markLimit. close clears both buf and in, so later calls that need either of them fail with
 * "Stream closed".
 */
package com.syvorix.util;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class PooledBufferInputStream extends FilterInputStream {

    /**
     * count is the number of valid bytes in buf; pos is the index of the next byte to return, with
     * pos <= count.
     */
    protected int count;
    protected int pos;
    /**
     * -1 means no mark is set or fill has dropped it.
     */
    protected int markPos = -1;
    protected int markLimit;
    private byte[] buf;
    private final ObjectPool<byte[]> pool;

    public PooledBufferInputStream(InputStream in) {
        this(in, BufferPool.pool);
    }

    private PooledBufferInputStream(InputStream in, ObjectPool<byte[]> pool) {
        super(in);
        this.pool = pool;
        // The buffer is taken at construction and goes back to the pool only through close.
        this.buf = pool.acquire();
    }

    private InputStream ensureInputOpen() throws IOException {
        InputStream localIn = in;
        if (localIn == null) {
            throw new IOException("Stream closed");
        }
        return localIn;
    }

    private byte[] ensureBufferOpen() throws IOException {
        byte[] localBuf = buf;
        if (localBuf == null) {
            throw new IOException("Stream closed");
        }
        return localBuf;
    }

    /**
     * With no mark the buffer restarts at 0. With a mark and a full buffer, the bytes from markPos
     * are shifted to the front. For example, with length 8192, markPos 6000 and pos 8192, 2192
     * bytes move and pos becomes 2192.
     */
    private void fill() throws IOException {
        byte[] localBuf = ensureBufferOpen();
        if (markPos >= 0) {
            if (pos >= localBuf.length) {
                if (markPos > 0) {
                    int sz = pos - markPos;
                    System.arraycopy(localBuf, markPos, localBuf, 0, sz);
                    pos = sz;
                    markPos = 0;
                } else if (localBuf.length < markLimit) {
                    int nsz = pos * 2;
                    if (nsz > markLimit) {
                        nsz = markLimit;
                    }
                    byte[] nbuf = new byte[nsz];
                    System.arraycopy(localBuf, 0, nbuf, 0, pos);
                    localBuf = this.buf = nbuf;
                } else {
                    markPos = -1;
                    pos = 0;
                }
            }
        } else {
            pos = 0;
        }
        // count is set to pos before reading, so a result of -1 or 0 adds no stale bytes.
        count = pos;
        int n = ensureInputOpen().read(localBuf, pos, localBuf.length - pos);
        if (n > 0) {
            count = n + pos;
        }
    }

    @Override
    public final synchronized int available() throws IOException {
        int avail = count - pos;
        int inAvail = ensureInputOpen().available();
        //noinspection NumericOverflow
        if (avail > Integer.MAX_VALUE - inAvail) {
            return Integer.MAX_VALUE;
        }
        return avail + inAvail;
    }

    @Override
    public final void close() throws IOException {
        // buf is nulled first, so a second close does nothing and the array is released only once.
        byte[] localBuf = buf;
        if (localBuf != null) {
            buf = null;
            InputStream localIn = in;
            in = null;
            if (localIn != null) {
                localIn.close();
            }
            // The array in buf is released, and after mark growth it may be larger than the pooled
            // size.
            pool.release(localBuf);
        }
    }

    @Override
    public final synchronized void mark(int readlimit) {
        markLimit = readlimit;
        markPos = pos;
    }

    @Override
    public final boolean markSupported() {
        return true;
    }

    @Override
    public final int read() throws IOException {
        synchronized (this) {
            if (pos >= count) {
                fill();
                if (pos >= count) {
                    return -1;
                }
            }
            // The mask maps a signed byte to 0..255, so -1 still means end of stream.
            return ensureBufferOpen()[pos++] & 0xff;
        }
    }

    @Override
    public final int read(byte[] buffer, int offset, int length) throws IOException {
        synchronized (this) {
            ensureBufferOpen();
            // The OR is negative if any term is, which catches a negative offset or length, a sum
            // overflow, or a range past the end. For example, offset 10 and length 5 on a 12-byte
            // array gives 12 - 15 = -3 and throws.
            if ((offset | length | (offset + length) | (buffer.length - (offset + length))) < 0) {
                throw new IndexOutOfBoundsException();
            }
            if (length == 0) {
                return 0;
            }
            int targetOffset;
            int read = 0;
            InputStream localIn;
            do {
                int nRead;
                targetOffset = offset + read;
                int nRequired = length - read;
                int available = count - pos;
                if (available <= 0) {
                    // A request of at least a whole buffer with no mark reads straight into the
                    // caller's array, skipping a copy.
                    if (nRequired >= ensureBufferOpen().length && markPos < 0) {
                        nRead = ensureInputOpen().read(buffer, targetOffset, nRequired);
                    } else {
                        fill();
                        available = count - pos;
                        if (available <= 0) {
                            nRead = -1;
                        } else {
                            if (available < nRequired) {
                                nRequired = available;
                            }
                            System.arraycopy(ensureBufferOpen(), pos, buffer, targetOffset, nRequired);
                            pos += nRequired;
                            nRead = nRequired;
                        }
                    }
                } else {
                    if (available < nRequired) {
                        nRequired = available;
                    }
                    System.arraycopy(ensureBufferOpen(), pos, buffer, targetOffset, nRequired);
                    pos += nRequired;
                    nRead = nRequired;
                }
                if (nRead <= 0) {
                    // Returns the bytes already copied, or the -1 from the first attempt when
                    // nothing was copied.
                    return read == 0 ? nRead : read;
                }
                read += nRead;
                if (read >= length) {
                    break;
                }
                localIn = in;
            } while (localIn == null || localIn.available() > 0);
            return read;
        }
    }

    @Override
    public final synchronized void reset() throws IOException {
        ensureBufferOpen();
        // Fails when no mark was set or fill dropped it.
        if (markPos < 0) {
            throw new IOException("Resetting to invalid mark");
        }
        pos = markPos;
    }

    @Override
    public final synchronized long skip(long amount) throws IOException {
        ensureBufferOpen();
        if (amount <= 0) {
            return 0;
        }
        // Skipping stays within buffered bytes. With no mark and an empty buffer it delegates to
        // the wrapped stream; with a mark it fills first so reset can still return. With 100 bytes
        // buffered, skip(500) returns 100.
        long available = count - pos;
        if (available <= 0) {
            if (markPos < 0) {
                return ensureInputOpen().skip(amount);
            }
            fill();
            available = count - pos;
            if (available <= 0) {
                return 0;
            }
        }
        if (available < amount) {
            amount = available;
        }
        pos += amount;
        return amount;
    }
}
