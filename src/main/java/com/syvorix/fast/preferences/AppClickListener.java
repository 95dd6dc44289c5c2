/*
 * Handles a click on one app's preference row by asking that app to show its rename dialog over
 * the stored activity.
 */
package com.syvorix.fast.preferences;

import android.app.Activity;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.syvorix.fast.app.App;

final class AppClickListener implements Preference.OnPreferenceClickListener {
    final App app;
    final PreferenceScreen screen;
    final Activity activity;

    AppClickListener(App app, PreferenceScreen screen, Activity activity) {
        this.app = app;
        this.screen = screen;
        this.activity = activity;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        this.app.showRenameDialog(this.activity);
        // Returning true marks the click as handled, so the preference takes no further default
        // action.
        return true;
    }
}
