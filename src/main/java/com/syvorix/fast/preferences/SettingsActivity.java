/*
 * Hosts the settings screens as preference headers loaded from XML, and lets only a fixed list of
 * fragment classes be launched. Headers appear beside the settings only on extra-large screens,
 * and the action bar shows an up arrow. Finishing the activity also starts the main activity, so
 * leaving settings returns there.
 */
package com.syvorix.fast.preferences;

import kotlin.jvm.internal.Intrinsics;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;

import androidx.appcompat.app.ActionBar;

import com.syvorix.android.permission.BaseAppCompatPreferenceActivity;
import com.syvorix.fast.FastActivity;
import com.syvorix.fast.R;

import java.util.List;

/**
 * A [PreferenceActivity] that presents a set of application settings. On
 * handset devices, settings are presented as a single list. On tablets,
 * settings are split by category, with category headers shown to the left of
 * the list of settings.
 */
public final class SettingsActivity extends BaseAppCompatPreferenceActivity {
    public static final Companion Companion = new Companion((byte) 0);

    @Override
    public final void finish() {
        super.finish();
        // The start call comes after super.finish(), so the back key and any other path through
        // finish() open the main activity.
        this.startActivity(new Intent(this, FastActivity.class));
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public final void onBuildHeaders(List<PreferenceActivity.Header> target) {
        Intrinsics.checkParameterIsNotNull(target, "target");
        // Each header loaded here names a fragment that must pass isValidFragment below.
        this.loadHeadersFromResource(R.xml.pref_headers, target);
    }

    @Override
    protected final boolean isValidFragment(String fragmentName) {
        Intrinsics.checkParameterIsNotNull(fragmentName, "fragmentName");
        // Only the listed class names may be loaded as fragments from a header or intent. Any
        // other name returns false, and the framework then refuses to load it.
        return Intrinsics.areEqual(PreferenceFragment.class.getName(), fragmentName)
                || Intrinsics.areEqual(GeneralPreferenceFragment.class.getName(), fragmentName)
                || Intrinsics.areEqual(HiddenAppsPreferenceFragment.class.getName(), fragmentName)
                || Intrinsics.areEqual(RenameAppsPreferenceFragment.class.getName(), fragmentName)
                || Intrinsics.areEqual(AppsPriorityPreferenceFragment.class.getName(), fragmentName)
                || Intrinsics.areEqual(WebSearchShortcutPreferenceFragment.class.getName(), fragmentName)
                || Intrinsics.areEqual(YouTubeSearchShortcutPreferenceFragment.class.getName(), fragmentName)
                || Intrinsics.areEqual(ContactsSearchShortcutPreferenceFragment.class.getName(), fragmentName);
    }

    /**
     * Uses the multi-pane layout only on extra-large screens.
     */
    @Override
    public final boolean onIsMultiPane() {
        Resources resources = this.getResources();
        Intrinsics.checkExpressionValueIsNotNull(resources, "context.resources");
        // The mask keeps only the size bits, and sizes rise from small (1) to extra-large (4). A
        // large screen (3) therefore gets one pane, and an extra-large screen (4) gets two.
        return (resources.getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = this.getSupportActionBar();
        // getSupportActionBar returns null when the theme has no action bar, so the up arrow is
        // enabled only when a bar exists.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

    }

    /**
     * Has no members; the byte constructor only forwards to the private one so the static instance
     * can be built.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(byte marker) {
            this();
        }
    }
}
