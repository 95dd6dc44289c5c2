/*
 * Maps the dark-theme flag to an alert dialog style resource: the dark AppCompat alert style when
 * true, the light one when false.
 */
package com.syvorix.android.util;

import kotlin.jvm.internal.Intrinsics;

import com.syvorix.util.function.Function;

final class AlertThemeMapper<T, R> implements Function {

    public static final AlertThemeMapper INSTANCE = new AlertThemeMapper();

    public final Object apply(Object o) {
        // The input must be a non-null Boolean, or the Kotlin check fails.
        Boolean dt = (Boolean) o;
        Intrinsics.checkExpressionValueIsNotNull(dt, "dt");
        return dt ? com.syvorix.android.util.R.style.Theme_AppCompat_Dialog_Alert : com.syvorix.android.util.R.style.Theme_AppCompat_Light_Dialog_Alert;
    }
}
