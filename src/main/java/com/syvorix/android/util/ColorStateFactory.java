/*
 * Builds a ColorStateList from a base color by precomputing every combination of five view states
 * and tinting the color for each. The static block fills stateCombinations once;
 * createColorStateList walks the same combinations in the same order, so each color lines up with
 * its state set.
 */
package com.syvorix.android.util;

import android.content.res.ColorStateList;
import android.graphics.Color;

import kotlin.jvm.internal.Intrinsics;

public final class ColorStateFactory {

    public static final ColorStateFactory INSTANCE = new ColorStateFactory();
    /**
     * The negated state_enabled means "not enabled", so sets holding it match disabled views.
     */
    private static final int[] stateAttributes = {
            -android.R.attr.state_enabled, android.R.attr.state_pressed, android.R.attr.state_focused, android.R.attr.state_activated, android.R.attr.state_selected};
    private static final int[][] stateCombinations;

    static {
        // 2^5 = 32 combinations; a 0 in bit j of i includes stateAttributes[j]. So i = 0 holds all
        // five states and i = 31 holds none. ColorStateList takes the first matching set, so the
        // empty set at the end acts as the default.
        int length = Math.round((float) Math.pow(2, stateAttributes.length));
        int[][] l = new int[length][];
        for (int i = 0; i < length; i++) {
            int listLength = 0;
            for (int j = 0; j < stateAttributes.length; j++) {
                if ((i >> j) % 2 == 0) listLength++;
            }
            int[] subList = new int[listLength];
            int k = 0;
            for (int j = 0; j < stateAttributes.length; j++) {
                if ((i >> j) % 2 == 0)
                    subList[k++] = stateAttributes[j];
            }
            l[i] = subList;
        }
        stateCombinations = l;
    }

    private ColorStateFactory() {
    }

    /**
     * Creates a new ColorStateList from a base color
     *
     * @param color       The base color
     * @param accentColor The accent color
     * @return The created ColorStateList
     */
    public static ColorStateList createColorStateList(int color, int accentColor) {
        // An RGB channel sum above 300 counts as light; light colors are darkened toward black,
        // dark ones lightened toward white.
        boolean isColorLight = Color.red(color) + Color.green(color) + Color.blue(color) > 300;
        int[] colorList = new int[stateCombinations.length];
        for (int i = 0, stateCombinationsLength = colorList.length; i < stateCombinationsLength; i++) {
            int[] stateCombination = stateCombinations[i];
            int col = color;
            int blendColor = isColorLight ? Color.BLACK : Color.WHITE;
            Intrinsics.checkParameterIsNotNull(stateCombination, "states");
            // Blends stack in stateAttributes order, e.g. a disabled, focused, selected set gets a
            // 30% blend, then 12%, then 18% accent; pressed changes nothing.
            for (int state : stateCombination) {
                switch (state) {
                    case android.R.attr.state_focused:
                        col = ColorUtils.blendColors(blendColor, col, 0.12f);
                        break;

                    case android.R.attr.state_activated:
                        col = ColorUtils.blendColors(accentColor, col, 0.12f);
                        break;

                    case -android.R.attr.state_enabled:
                        col = ColorUtils.blendColors(blendColor, col, 0.3f);
                        break;

                    case android.R.attr.state_selected:
                        col = ColorUtils.blendColors(accentColor, col, 0.18f);
                        break;

                    default:
                        break;
                }
            }
            colorList[i] = col;
        }
        return new ColorStateList(stateCombinations, colorList);
    }
}
