package com.syvorix.android.image2;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.text.format.Formatter;

/**
 * Calculates the size of the memory cache (in bytes) to use when creating the memory cache for the application.
 * It tries to adapt to the available resources, in order to use a reasonable percent of the user's memory.
 * The size is calculated only at the constructor time, when {@link #cacheSize} is filled.
 */
public final class MemoryCacheSizer {
    /**
     * The default size that the cache should have in bytes. The size cannot be over {@link Integer#MAX_VALUE}
     */
    public final int cacheSize;
    private final Context context;

    public MemoryCacheSizer(Context context) {
        this(context, (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
    }

    private MemoryCacheSizer(Context context, ActivityManager am) {
        this.context = context;
        // The memory class is in megabytes. Example: 192 gives 201326592 bytes, 20% of that is
        // 40265318, and a sixth is 6710886 bytes (about 6.4 MB).
        int maxMem = am.getMemoryClass() * 1024 * 1024, usedMem;
        // Low-memory devices budget 15% of the memory class instead of 20%.
        if (isLowMemoryDevice(am)) {
            usedMem = Math.round(maxMem * 0.15f);
        } else {
            usedMem = Math.round(maxMem * 0.2f);
        }
        //Keep only 1/6th of the used mem
        cacheSize = usedMem / 6;
        StringBuilder infoLog = new StringBuilder("Calculated memory cache size: ").append(formatSize(cacheSize)).append("; max size: ")
                .append(formatSize(usedMem)).append("; memoryClass: ").append(am.getMemoryClass()).append("; isLowMemoryDevice: ")
                .append(isLowMemoryDevice(am)).append(";");
    }

    private String formatSize(int size) {
        return Formatter.formatFileSize(context, size);
    }

    private static boolean isLowMemoryDevice(ActivityManager am) {
        // isLowRamDevice exists only from API 19. Below that, only devices under API 11 count as
        // low-memory.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? am.isLowRamDevice() : Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;
    }
}
