/*
 * Looks up string resources through the application instance, so these work without a Context but
 * rely on BaseApplication.getInstance() returning the running application.
 */
package com.syvorix.android.util;

import com.syvorix.android.application.BaseApplication;

import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;

public final class AppStrings {
    public static final String getString(int resId) {
        return BaseApplication.getInstance().getString(resId);
    }

    public static final String getFormattedString(int resId, Object... params) {
        Intrinsics.checkParameterIsNotNull(params, "params");
        // Every element of params reaches the formatter, in order.
        return BaseApplication.getInstance().getString(resId, Arrays.copyOf(params, params.length));
    }
}
