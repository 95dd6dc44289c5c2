/*
 * Padding helpers for a View that set all sides, left and right, or only the bottom, keeping the
 * other sides as they are.
 */
package com.syvorix.android.util;

import android.view.View;

import kotlin.jvm.internal.Intrinsics;

public final class ViewPaddingKt {
    /**
     * Unlike the two helpers below, calls setPadding even when every side already matches.
     */
    public static final void setPaddingAll(View view, int padding) {
        Intrinsics.checkParameterIsNotNull(view, "$this$setPadding");
        view.setPadding(padding, padding, padding, padding);
    }

    public static final void setPaddingHorizontal(View view, int padding) {
        Intrinsics.checkParameterIsNotNull(view, "$this$setPaddingHorizontal");
        // Top and bottom are read back so only the horizontal sides change.
        if (view.getPaddingLeft() != padding || view.getPaddingRight() != padding) {
            view.setPadding(padding, view.getPaddingTop(), padding, view.getPaddingBottom());
        }
    }

    public static final void setPaddingBottom(View view, int padding) {
        Intrinsics.checkParameterIsNotNull(view, "$this$setPaddingBottom");
        if (view.getPaddingBottom() != padding) {
            view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), padding);
        }
    }
}
