/*
 * Wraps a stream and hands each byte read to every listener only once, even when mark and reset
 * make the caller read the same bytes again. position counts bytes read from the start and is
 * moved back by reset; notifiedCount is how far listeners have been fed, so only bytes beyond it
 * are forwarded.
 */
package com.syvorix.android.image2;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * An InputStream that access the data of another InputStream and forwards the data to listeners
 */
public final class TeeInputStream extends InputStream {
    private final InputStream source;
    private final List<DataConsumer> listeners;
    private int notifiedCount = 0;
    private int position = 0;
    private int markPosition = 0;

    public TeeInputStream(InputStream source, List<DataConsumer> consumers) {
        this.source = source;
        listeners = consumers;
    }

    @Override
    public final int available() throws IOException {
        return source.available();
    }

    @Override
    public final void close() throws IOException {
        source.close();
    }

    @Override
    public final synchronized void mark(int readlimit) {
        markPosition = position;
        source.mark(readlimit);
    }

    @Override
    public final boolean markSupported() {
        return source.markSupported();
    }

    @Override
    public final int read() throws IOException {
        int b = source.read();
        if (b >= 0) {
            position++;
            // After a reset, position trails notifiedCount, so re-read bytes are not sent again
            // until position passes it.
            if (notifiedCount < position) {
                notifiedCount++;
                for (int i = 0; i < listeners.size(); i++) {
                    listeners.get(i).onData(b);
                }
            }
        }
        return b;
    }

    @Override
    public final int read(byte[] b) throws IOException {
        return read(b, 0, b.length);
    }

    @Override
    public final int read(byte[] b, int off, int len) throws IOException {
        int read = source.read(b, off, len);
        if (read > 0) {
            // offset is how many bytes at the start of this chunk were already forwarded; e.g.
            // notifiedCount 10, position 6 and read 8 give offset 4, so the last 4 bytes from off
            // + 4 go out and notifiedCount becomes 14.
            int offset = Math.max(0, notifiedCount - position);
            position += read;
            if (offset < read) {
                int toNotifyLen = read - offset;
                notifiedCount += toNotifyLen;
                for (int i = 0; i < listeners.size(); i++) {
                    listeners.get(i).onData(b, off + offset, toNotifyLen);
                }
            }
        }
        return read;
    }

    @Override
    public final synchronized void reset() throws IOException {
        // Only position rewinds; notifiedCount stays, so replayed bytes are not forwarded twice.
        position = markPosition;
        source.reset();
    }

    @Override
    public final long skip(long n) throws IOException {
        // The InputStream default skips by reading and discarding, so skipped bytes still reach
        // the listeners.
        return super.skip(n);
    }
}
