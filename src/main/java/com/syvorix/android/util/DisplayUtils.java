/*
 * Computes the time per display frame from the default display's refresh rate, which is read once
 * and cached.
 */
package com.syvorix.android.util;

import android.content.Context;
import android.view.WindowManager;

public final class DisplayUtils {

    private static float refreshRate = -1;

    /**
     * Gets the frame interval, in nanoseconds
     *
     * @return The frame interval
     */
    public static long getFrameIntervalNanos(Context context) {
        // -1 marks the rate as unread; without a WindowManager 60 Hz is assumed, giving 1e9 / 60,
        // rounded to 16666667 ns.
        if (refreshRate < 0) {
            WindowManager wManager = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
            if (wManager == null) {
                refreshRate = 60;
            } else {
                refreshRate = wManager.getDefaultDisplay().getRefreshRate();
            }
        }
        return Math.round(1000_000_000d / refreshRate);
    }

}
