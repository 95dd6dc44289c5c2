/*
 * Maps the dark-theme flag to the secondary text colour: light grey 0xFFBDBDBD for the dark theme,
 * mid grey 0xFF666666 for the light one.
 */
package com.syvorix.android.util;

import kotlin.jvm.internal.Intrinsics;

import com.syvorix.util.function.Function;

final class SecondaryTextColorMapper<T, R> implements Function {

    public static final SecondaryTextColorMapper INSTANCE = new SecondaryTextColorMapper();

    public final Object apply(Object o) {
        Boolean dt = (Boolean) o;
        Intrinsics.checkExpressionValueIsNotNull(dt, "dt");
        return dt ? 0xFFBDBDBD : 0xFF666666;
    }
}
