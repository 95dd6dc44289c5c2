package com.lanrorio.loader;

import android.content.Context;

import org.threeten.bp.zone.ZoneRulesInitializer;

/**
 * Entry point of the time-zone rules: they are read from the app's TZDB.dat asset the first time
 * a zone is needed.
 */
public final class ZoneRulesLoader {

    static final String TZDB_ASSET = "org/threeten/bp/TZDB.dat";

    public static void init(Context context) {
        ZoneRulesInitializer.setInitializer(new AssetStreamLoader(context, TZDB_ASSET));
    }
}
