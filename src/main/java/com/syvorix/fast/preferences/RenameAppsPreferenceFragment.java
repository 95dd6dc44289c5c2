/*
 * Shows one preference row per app, ordered by label, and rebuilds the whole screen whenever the
 * combined app data changes. The constructor joins the shared app list with the label mapper and
 * sorter into one observable attribute. onCreate creates an empty screen, subscribes to that
 * attribute and fills the screen once, and onDestroy unsubscribes. Each change notification posts
 * populateApps to the main thread, which clears the screen and adds fresh rows whose titles and
 * summaries are bound to each app's values.
 */
package com.syvorix.fast.preferences;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.view.MenuItem;

import com.syvorix.attribute.Attribute;
import com.syvorix.attribute.impl.collect.AttributeCombiners;
import com.syvorix.android.application.BaseApplication;
import com.syvorix.android.preference.PreferenceItem;
import com.syvorix.observable.transform.BindableValue;
import com.syvorix.observable.api.ReadableValue;
import com.syvorix.observable.ValueListener;
import com.syvorix.fast.app.App;
import com.syvorix.fast.app.AppList;

import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;
import java.util.List;

/**
 * Lists the apps sorted by name; clicking one lets the user rename it.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public final class RenameAppsPreferenceFragment extends PreferenceFragment implements ValueListener<Object> {

    /**
     * Sorted list derived from the shared app list; change notifications from its observers drive
     * every rebuild.
     */
    private final Attribute<List<App>> appData;

    public RenameAppsPreferenceFragment() {
        Attribute<List<App>> combined = AttributeCombiners.combine(AppList.INSTANCE.getApps(), ItemNameMapper.INSTANCE, AppsSorter.INSTANCE);
        // Construction fails if the combiner gives back null, so appData is non-null from here on.
        if (combined == null) {
            Intrinsics.throwNpe();
        }
        this.appData = combined;
    }

    private final void populateApps() {
        Activity activity = getActivity();
        PreferenceScreen preferenceScreen = getPreferenceScreen();
        // Skips the rebuild when the fragment has no activity or no screen yet, as with a rebuild
        // posted before the fragment left its activity.
        if (activity != null && preferenceScreen != null) {
            Attribute.Data<? extends List<App>> data = this.appData.getValue();
            Intrinsics.checkExpressionValueIsNotNull(data, "appData.value");
            List<App> apps = data.getValue();
            // Rows are removed before the null check, so a null list leaves the screen empty
            // rather than showing old apps.
            preferenceScreen.removeAll();
            if (apps == null) {
                return;
            } else {

                for (App app: apps) {
                    PreferenceItem item = new PreferenceItem(activity);
                    // Rows are not persistent, so nothing is written to shared preferences; the
                    // package-name key only identifies the row.
                    item.setPersistent(false);
                    item.setKey(app.applicationInfo.packageName);
                    BindableValue<CharSequence> titleField = item.getTitleValue();
                    Intrinsics.checkExpressionValueIsNotNull(titleField, "titleField");
                    // The title is bound to the label's observed value and the summary to the
                    // alternative-name setting, so the row text tracks those values after the row
                    // is built.
                    titleField.bind(app.label.observe());
                    BindableValue<CharSequence> summaryField = item.getSummaryValue();
                    Intrinsics.checkExpressionValueIsNotNull(summaryField, "summaryField");
                    summaryField.bind(app.settings.alternativeName);
                    item.setOnPreferenceClickListener(new AppClickListener(
                            app, preferenceScreen, activity));
                    preferenceScreen.addPreference(item);
                }
            }
        }
    }

    /**
     * The values passed in are ignored; populateApps rereads appData itself.
     */
    @Override
    public final void onDataChanged(ReadableValue<? extends Object> source, Object oldValue, Object newValue, boolean forced) {
        // The data may change on any thread, but the screen is rebuilt only on the main thread.
        BaseApplication.runOnMainThread(this::populateApps);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen is created in code rather than inflated from XML, because every row comes
        // from the app list.
        this.setPreferenceScreen(this.getPreferenceManager().createPreferenceScreen(this.getActivity()));
        this.setHasOptionsMenu(true);
        // The listener is added before the first fill, so a change arriving during or after it
        // still triggers a rebuild. onDestroy removes it again.
        this.appData.getObservers().addListener(this);
        this.populateApps();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        this.appData.getObservers().removeListener(this);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        Intrinsics.checkParameterIsNotNull(item, "item");
        // The action-bar home button opens the settings activity rather than using default up
        // navigation.
        if (item.getItemId() == android.R.id.home) {
            this.startActivity(new Intent(this.getActivity(), SettingsActivity.class));
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // The cache map is emptied when the view goes away, so its contents do not outlive the
        // view.
        if (this.cache == null) {
            return;
        } else {
            this.cache.clear();
            return;
        }
    }

    private HashMap cache;
}
