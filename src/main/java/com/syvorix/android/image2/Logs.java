/*
 * Writes warnings with their throwable under one fixed log tag.
 */
package com.syvorix.android.image2;

import android.util.Log;

public final class Logs {
    public static void warn(String text, Throwable e) {
        Log.w("FemaImageLoader", text, e);
    }
}
