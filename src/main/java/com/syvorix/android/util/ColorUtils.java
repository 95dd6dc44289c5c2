package com.syvorix.android.util;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;

public final class ColorUtils {

    private static int accentColor;

    /**
     * Blends two colors: the first color is weighted by alpha, the second by 1 - alpha.
     * This emulates having the first color drawn atop the second color with the given alpha
     *
     * @param alpha  The alpha, between 0 and 1
     * @param color1 the first color
     * @param color2 the second color
     * @return color1 and color2 blended according to alpha
     */
    public static int blendColors(int color1, int color2, float alpha) {
        float inverseAlpha = 1 - alpha;
        // Each channel, alpha included, is mixed linearly and truncated. Example: black over white
        // at 0.3 gives red 0 * 0.3 + 255 * 0.7 = 178.5, truncated to 178.
        return Color.argb((int) (Color.alpha(color1) * alpha + Color.alpha(color2) * inverseAlpha), (int) (Color.red(color1) * alpha + Color.red(color2) * inverseAlpha),
                (int) (Color.green(color1) * alpha + Color.green(color2) * inverseAlpha), (int) (Color.blue(color1) * alpha + Color.blue(color2) * inverseAlpha));
    }

    /**
     * Resolves the accent color from the theme of the given context; the first result is cached
     *
     * @return The accent color
     */
    public static int getAccentColor(Context context) {
        // 0 means not yet resolved. The first context's theme decides the value for the whole
        // process, and a resolved value of 0 is looked up again on every call.
        if (accentColor == 0) {
            TypedValue typedValue = new TypedValue();
            context.getTheme().resolveAttribute(R.attr.colorAccent, typedValue, true);
            accentColor = typedValue.data;
        }
        return accentColor;
    }
}
