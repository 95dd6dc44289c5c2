/*
 * Icon request key for an app: the key is the package name, and the App is kept with it.
 */
package com.syvorix.fast.app;

import com.syvorix.android.core.Key;

public final class AppKey extends Key {
    final App app;

    public AppKey(App app) {
        super(app.applicationInfo.packageName);
        this.app = app;
    }
}
