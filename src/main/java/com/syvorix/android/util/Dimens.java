package com.syvorix.android.util;

import android.util.DisplayMetrics;

import com.syvorix.android.application.BaseApplication;

@SuppressWarnings("WeakerAccess")
public final class Dimens {

    public static final float density;

    static {
        // BaseApplication's instance must exist when this class is first loaded.
        DisplayMetrics displayMetrics = BaseApplication.getInstance().getResources().getDisplayMetrics();
        density = displayMetrics.density;
        Dimens.displayMetrics = displayMetrics;
    }

    private static DisplayMetrics displayMetrics;
    /**
     * Example: density 2.625 gives dp1 = 3 and dp16 = 42.
     */
    public static final int dp1 = dpToPx(1), dp2 = dpToPx(2), dp4 = dpToPx(4), dp8 = dpToPx(8), dp16 = dpToPx(16), dp24 = dpToPx(24), dp32 = dpToPx(32),
            dp40 = dpToPx(40), dp48 = dpToPx(48), dp56 = dpToPx(56), dp64 = dpToPx(64);

    /**
     * The room a drawer leaves free at the edge of the screen, in pixels
     */
    public static final int drawerEdgeMargin = dp56;

    /**
     * Gets screen's height
     *
     * @return The height of the screen, in dp
     */
    public static int screenHeightDp() {
        return pxToDp(displayMetrics.heightPixels);
    }

    /**
     * Converts a number of pixels into a number of dp, rounded to the closer number
     *
     * @param px The number of pixels to convert
     * @return a number of dp, approximated to an int
     */
    public static int pxToDp(int px) {
        // Example: 1080 px at density 2.625 gives 411.43, rounded to 411.
        return Math.round(px / displayMetrics.density);
    }

    /**
     * Gets device's screen's width
     *
     * @return The width of the screen, in dp
     */
    public static int screenWidthDp() {
        return pxToDp(displayMetrics.widthPixels);
    }

    /**
     * Converts a number of dp into a number of pixels, rounded to the closer number
     *
     * @param dp The number of dp to convert
     * @return A number of pixels, approximated to an int
     */
    public static int dpToPx(int dp) {
        return Math.round(dp * displayMetrics.density);
    }

    /**
     * Gets the smalles width (either device height or width) in pixels
     *
     * @return The device smallest width, in pixels
     */
    public static int smallestWidthPx() {
        return Math.min(displayMetrics.heightPixels, displayMetrics.widthPixels);
    }
}
