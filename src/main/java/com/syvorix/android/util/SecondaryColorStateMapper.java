/*
 * Turns a secondary text colour into a ColorStateList paired with the application's accent colour,
 * through ColorStateFactory.
 */
package com.syvorix.android.util;

import kotlin.jvm.internal.Intrinsics;

import com.syvorix.android.application.BaseApplication;
import com.syvorix.util.function.Function;

final class SecondaryColorStateMapper<T, R> implements Function {

    public static final SecondaryColorStateMapper INSTANCE = new SecondaryColorStateMapper();

    public final Object apply(Object o) {
        Integer color = (Integer) o;
        Intrinsics.checkExpressionValueIsNotNull(color, "color");
        // The accent is fetched on every call from the application instance, which must already
        // exist when the mapping runs.
        int accentColor = ColorUtils.getAccentColor(BaseApplication.getInstance());
        return ColorStateFactory.createColorStateList(color.intValue(), accentColor);
    }
}
