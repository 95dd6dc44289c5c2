package com.syvorix.android.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;

public final class ContextUtils {

    /**
     * Uses ContextWrapper's {@link ContextWrapper#getBaseContext()} to unwrap the given {@link Context}
     *
     * @param context The context to unwrap
     * @return The first context that is an Activity, an Application or not a ContextWrapper
     */
    public static Context unwrapContext(Context context) {
        // Activity and Application are ContextWrappers too, so they must stop the loop before the
        // unwrap. A null base context ends the loop and returns null.
        while (!(context instanceof Activity) &&
                !(context instanceof Application) &&
                context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context;
    }
}
