/*
 * Builds a settings screen with one row per installed app, showing its subtitle and a label for
 * its priority, sorted by subtitle. A combined attribute merges the app list with two per-app
 * mappers, and a sorter turns them into (app, subtitle, priority label) triples. The fragment
 * listens to that attribute from onCreate until onDestroy. Every change rebuilds all rows on the
 * main thread. Tapping a row opens that app's priority dialog; the rows write nothing to
 * preferences themselves.
 */
package com.syvorix.fast.preferences;

import kotlin.Triple;
import kotlin.collections.CollectionsKt;
import kotlin.comparisons.ComparisonsKt;
import kotlin.jvm.internal.Intrinsics;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.view.MenuItem;

import com.syvorix.android.application.BaseApplication;
import com.syvorix.android.util.AppStrings;
import com.syvorix.fast.R;
import com.syvorix.fast.app.App;
import com.syvorix.fast.app.AppList;
import com.syvorix.attribute.Attribute;
import com.syvorix.attribute.impl.AttributesKt;
import com.syvorix.attribute.impl.collect.AttributeCombiners;
import com.syvorix.observable.ValueListener;
import com.syvorix.observable.api.ReadableValue;
import com.syvorix.util.Function4;
import com.syvorix.util.function.Function;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * The [PreferenceFragment] responsible for creating the UI to set the application priorities. It populates
 * the screen with a [Preference] per application, sorted alphabetically.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public final class AppsPriorityPreferenceFragment extends PreferenceFragment implements ValueListener<Object> {
    /**
     * Sorted (app, subtitle, priority label) triples; every rebuild of the screen reads from this.
     */
    private final Attribute<List<Triple<App, String, String>>> appData;
    /**
     * Only ever cleared here, in onDestroyView.
     */
    private HashMap viewCache;

    public AppsPriorityPreferenceFragment() {
        // The sorter receives the app list together with the subtitle and priority mappers and
        // turns them into the triples.
        Attribute combine = AttributeCombiners.combine(AppList.getApps(), SubtitleMapper.INSTANCE, PriorityMapper.INSTANCE,
                AppPrioritySorter.INSTANCE);
        // Fails immediately if the combiner yields no attribute, so appData is never left null.
        if (combine == null) {
            Intrinsics.throwNpe();
        }
        this.appData = combine;
    }

    /**
     * Recreates all rows from the current triples; does nothing if the screen or activity is gone,
     * so a late change after detach is harmless.
     */
    private final void updatePreferences() {
        PreferenceScreen preferenceScreen = getPreferenceScreen();
        Activity activity = getActivity();
        if (preferenceScreen != null && activity != null) {
            Attribute.Data value = appData.getValue();
            Intrinsics.checkExpressionValueIsNotNull(value, "appData.value");
            // May be null before any data exists, in which case the screen ends up empty.
            List<Triple> list = (List) value.getValue();
            // Removing everything first keeps rows from doubling on each rebuild, at the cost of
            // losing their state.
            preferenceScreen.removeAll();
            if (list != null) {
                for (Triple triple : list) {
                    Preference preference = new Preference(activity);
                    // Rows are not persisted; priorities are saved by the app's own dialog.
                    preference.setPersistent(false);
                    // The package name makes each row's key unique per app.
                    preference.setKey(((App) triple.getFirst()).applicationInfo.packageName);
                    preference.setTitle((CharSequence) triple.getSecond());
                    preference.setSummary((CharSequence) triple.getThird());
                    preference.setOnPreferenceClickListener(new PriorityClickListener(preference, triple));
                    preferenceScreen.addPreference(preference);
                }
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPreferenceScreen(getPreferenceManager().createPreferenceScreen(getActivity()));
        setHasOptionsMenu(true);
        // Registering before the first update means a change arriving in between is still seen.
        appData.getObservers().addListener(this);
        updatePreferences();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate so the attribute stops calling a destroyed
        // fragment.
        appData.getObservers().removeListener(this);
    }

    @Override
    public final void onDataChanged(ReadableValue<?> source, Object oldValue, Object newValue, boolean forced) {
        // The data may change on any thread, but the screen is rebuilt only on the main thread.
        BaseApplication.runOnMainThread(this::updatePreferences);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        Intrinsics.checkParameterIsNotNull(item, "item");
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        // The home button returns to the settings activity; returning true marks the item as
        // handled.
        startActivity(new Intent(getActivity(), SettingsActivity.class));
        return true;
    }

    /**
     * Builds one triple per app and returns them sorted by subtitle, e.g. subtitles "Maps",
     * "Camera" come out as "Camera", "Maps".
     */
    static final class AppPrioritySorter<I1, I2, I3, O> implements Function4 {
        public static final AppPrioritySorter INSTANCE = new AppPrioritySorter();

        AppPrioritySorter() {
        }

        @Override
        public final Object apply(Object appsValue, Object subtitleValue, Object priorityValue) {
            String priorityLabel;
            List list = (List) appsValue;
            Function subtitleMapper = (Function) subtitleValue;
            Function priorityMapper = (Function) priorityValue;
            Intrinsics.checkExpressionValueIsNotNull(list, "list");
            Iterable apps = list;
            // Sized to the input list when it is a collection, otherwise to a default of 10.
            Collection triples = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(apps, 10));
            for (Object item : apps) {
                App app = (App) item;
                String subtitle = (String) subtitleMapper.apply(app);
                Long priority = (Long) priorityMapper.apply(app);
                // Priority values -1, 0, 1 and 2 map to low, normal, high and very high labels.
                if (priority != null && priority.longValue() == -1) {
                    priorityLabel = AppStrings.getString(R.string.priority_low);
                } else if (priority != null && priority.longValue() == 0) {
                    priorityLabel = AppStrings.getString(R.string.priority_normal);
                } else if (priority != null && priority.longValue() == 1) {
                    priorityLabel = AppStrings.getString(R.string.priority_high);
                } else if (priority != null && priority.longValue() == 2) {
                    priorityLabel = AppStrings.getString(R.string.priority_very_high);
                } else {
                    // Any other priority, including null, aborts building the whole list.
                    throw new IllegalStateException();
                }
                triples.add(new Triple<>(app, subtitle, priorityLabel));
            }
            return CollectionsKt.sortedWith(triples, new SubtitleComparator());
        }

        /**
         * Comparator that sorts triples by their second element.
         */
        public static final class SubtitleComparator<T> implements Comparator<T> {
            @Override
            public final int compare(T left, T right) {
                // Kotlin's compareValues sorts a null subtitle before any non-null one instead of
                // throwing.
                return ComparisonsKt.compareValues((String) ((Triple) left).getSecond(), (String) ((Triple) right).getSecond());
            }
        }
    }

    static final class SubtitleMapper<T, R> implements Function {
        public static final SubtitleMapper INSTANCE = new SubtitleMapper();

        SubtitleMapper() {
        }

        @Override
        public final Object apply(Object o) {
            // Returns the app's subtitle, the text each row is titled and sorted by.
            return ((App) o).subtitle;
        }
    }

    static final class PriorityMapper<T, R> implements Function {
        public static final PriorityMapper INSTANCE = new PriorityMapper();

        PriorityMapper() {
        }

        @Override
        public final Object apply(Object o) {
            // Wraps the app's priority setting as an attribute.
            return AttributesKt.toAttribute(((App) o).settings.priority);
        }
    }

    /**
     * [Preference.OnPreferenceClickListener] that forwards a click on an app's preference to that app.
     */
    static final class PriorityClickListener implements Preference.OnPreferenceClickListener {
        final Preference preference;
        final Triple triple;

        /**
         * Keeps the row and its triple so a click knows which app to act on.
         */
        PriorityClickListener(Preference preference, Triple triple) {
            this.preference = preference;
            this.triple = triple;
        }

        @Override
        public final boolean onPreferenceClick(Preference preference) {
            App app = (App) triple.getFirst();
            Context context = this.preference.getContext();
            Intrinsics.checkExpressionValueIsNotNull(context, "context");
            // The dialog is opened with the row's context; returning true marks the click as
            // consumed.
            app.showPriorityDialog(context);
            return true;
        }
    }
}
