package com.lanrorio.loader;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

import org.a.a.e.c;
import org.a.a.e.h;
import org.a.a.e.i;

/**
 * Close errors are ignored. A failed open or parse becomes an IllegalStateException naming the
 * asset path, and i.a runs only after the stream is closed.
 */
final class AssetStreamLoader extends h {
    private final Context context;
    private final String assetPath;

    AssetStreamLoader(Context context, String assetPath) {
        this.context = context;
        this.assetPath = assetPath;
    }

    @Override
    public final void a() {
        InputStream stream = null;

        c parsed;
        try {
            stream = this.context.getAssets().open(this.assetPath);
            parsed = new c(stream);
        } catch (IOException e) {
            throw new IllegalStateException(this.assetPath + " missing from assets", e);
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ignored) {
                    ;
                }
            }

        }

        i.a(parsed);
    }
}
