/*
 * Maps the dark-theme flag to the primary text colour: near-white 0xFFF0F0F0 for the dark theme,
 * black for the light one.
 */
package com.syvorix.android.util;

import android.graphics.Color;

import kotlin.jvm.internal.Intrinsics;

import com.syvorix.util.function.Function;

final class PrimaryTextColorMapper<T, R> implements Function {

    public static final PrimaryTextColorMapper INSTANCE = new PrimaryTextColorMapper();

    public final Object apply(Object o) {
        Boolean dt = (Boolean) o;
        // A null flag fails the Kotlin check.
        Intrinsics.checkExpressionValueIsNotNull(dt, "dt");
        return dt ? 0xFFF0F0F0 : Color.BLACK;
    }
}
