package com.lanrorio.loader;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

import org.threeten.bp.zone.TzdbZoneRulesProvider;
import org.threeten.bp.zone.ZoneRulesInitializer;
import org.threeten.bp.zone.ZoneRulesProvider;

/**
 * Close errors are ignored. A failed open or parse becomes an IllegalStateException naming the
 * asset path, and registerProvider runs only after the stream is closed.
 */
final class AssetStreamLoader extends ZoneRulesInitializer {
    private final Context context;
    private final String assetPath;

    AssetStreamLoader(Context context, String assetPath) {
        this.context = context;
        this.assetPath = assetPath;
    }

    @Override
    protected final void initializeProviders() {
        InputStream stream = null;

        TzdbZoneRulesProvider parsed;
        try {
            stream = this.context.getAssets().open(this.assetPath);
            parsed = new TzdbZoneRulesProvider(stream);
        } catch (IOException e) {
            throw new IllegalStateException(this.assetPath + " missing from assets", e);
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ignored) {
                }
            }

        }

        ZoneRulesProvider.registerProvider(parsed);
    }
}
