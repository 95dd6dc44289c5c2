/*
 * Guesses a MIME type from a stream's leading bytes, first with the JDK's own sniffer and then by
 * looking for an "<svg" start in the byte orders labeled below. Both steps mark and reset the
 * stream, so the caller can still read it from where it was.
 */
package com.syvorix.android.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;

public final class ContentTypeSniffer {
    /**
     * Replacement of {@link URLConnection#guessContentTypeFromStream(InputStream)} that also detects SVG images.
     */
    public static String guessContentTypeFromStream(InputStream inputStream) throws IOException {
        String mimeType = URLConnection.guessContentTypeFromStream(inputStream);
        if (mimeType != null)
            return mimeType;

        // Without mark support the bytes read here could not be given back, so SVG detection is
        // skipped.
        if (!inputStream.markSupported())
            return null;

        // Sixteen bytes cover the longest pattern, which ends at b16; past the end of a short
        // stream read returns -1, which matches no pattern.
        inputStream.mark(16);
        int b1 = inputStream.read(), b2 = inputStream.read(), b3 = inputStream.read(), b4 = inputStream.read(), b5 = inputStream.read(), b6 = inputStream.read(), b7 = inputStream.read(), b8 = inputStream.read(), b9 = inputStream.read(), b10 = inputStream.read(), b11 = inputStream.read(), b12 = inputStream.read(), b13 = inputStream.read(), b14 = inputStream.read(), b15 = inputStream.read(),
                b16 = inputStream.read();
        // Rewinds so the caller sees the stream from the same point as before sniffing.
        inputStream.reset();

        // Only "<svg" at the very start counts; a leading XML declaration, comment or whitespace
        // leads to null.
        if (b1 == '<' && b2 == 's' && b3 == 'v' && b4 == 'g') {
            return "image/svg+xml";
        } else if (b1 == 239 && b2 == 187 && b3 == 191 && b4 == '<' && b5 == 's' && b6 == 'v' && b7 == 'g') {
            // UTF-8 BOM
            return "image/svg+xml";
        } else if (b1 == 254 && b2 == 255 && b3 == 0 && b4 == '<' && b5 == 0 && b6 == 's' && b7 == 0 && b8 == 'v' && b9 == 0 && b10 == 'g') {
            // UTF-16BE
            return "image/svg+xml";
        } else if (b1 == 255 && b2 == 254 && b3 == '<' && b4 == 0 && b5 == 's' && b6 == 0 && b7 == 'v' && b8 == 0 && b9 == 'g') {
            // UTF-16LE
            return "image/svg+xml";
        } else if (b1 == 0 && b2 == 0 && b3 == 254 && b4 == 255 && b5 == 0 && b6 == 0 && b7 == 0 && b8 == '<' && b9 == 0 && b10 == 0 && b11 == 0 && b12 == 's' && b13 == 0 && b14 == 0 && b15 == 0 && b16 == 'v') {
            // UTF-32BE
            return "image/svg+xml";
        } else if (b1 == 255 && b2 == 254 && b3 == 0 && b4 == 0 && b5 == '<' && b6 == 0 && b7 == 0 && b8 == 0 && b9 == 's' && b10 == 0 && b11 == 0 && b12 == 0 && b13 == 'v' && b14 == 0 && b15 == 0 && b16 == 0) {
            // UTF-32LE
            return "image/svg+xml";
        } else {
            // null means no known type, as with the JDK method.
            return null;
        }
    }
}
