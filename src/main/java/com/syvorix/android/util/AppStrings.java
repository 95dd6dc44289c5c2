package com.syvorix.android.util;

import com.syvorix.android.application.BaseApplication;

import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;

public final class AppStrings {
    public static final String getString(int resId) {
        // Resolved through the application context, so the application's configuration applies,
        // not an activity's.
        String string = BaseApplication.getInstance().getString(resId);
        return string;
    }

    public static final String getFormattedString(int resId, Object... params) {
        Intrinsics.checkParameterIsNotNull(params, "params");
        BaseApplication baseApplication = BaseApplication.getInstance();
        // Every element of params reaches the formatter, in order.
        String string = baseApplication.getString(resId, Arrays.copyOf(params, params.length));
        return string;
    }
}
