/*
 * Shows the general settings defined in an XML resource and sends the toolbar's home button back
 * to the settings activity.
 */
package com.syvorix.fast.preferences;

import kotlin.jvm.internal.Intrinsics;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.view.MenuItem;

import com.syvorix.fast.R;

import java.util.HashMap;

/**
 * The [PreferenceFragment] responsible for showing some general preferences.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public final class GeneralPreferenceFragment extends PreferenceFragment {
    private HashMap viewCache;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Preferences in the XML resource save themselves, so no listeners are needed here.
        addPreferencesFromResource(R.xml.general_preferences);
        // Needed so onOptionsItemSelected receives the home button press.
        setHasOptionsMenu(true);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            // Only ever cleared, on view destruction.
            hashMap.clear();
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        Intrinsics.checkParameterIsNotNull(item, "item");
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        // Home opens the settings activity and reports the item as handled; other items go to the
        // default handling.
        startActivity(new Intent(getActivity(), SettingsActivity.class));
        return true;
    }
}
