/*
 * Shows one checkbox per app, ordered by subtitle, so the user can mark apps as hidden. The
 * fragment listens to the combined app data from onCreate until onDestroy, and every change
 * rebuilds the whole screen on the main thread. Toggling a checkbox writes the new flag to that
 * app's settings.
 */
package com.syvorix.fast.preferences

import android.annotation.TargetApi
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.preference.CheckBoxPreference
import android.preference.Preference
import android.preference.PreferenceFragment
import android.view.MenuItem
import com.syvorix.android.application.BaseApplication
import com.syvorix.fast.app.AppList
import com.syvorix.attribute.Attribute
import com.syvorix.attribute.impl.AttributesKt
import com.syvorix.attribute.impl.collect.AttributeCombiners
import com.syvorix.fast.app.App
import com.syvorix.util.Function4
import com.syvorix.util.function.Function
import com.syvorix.observable.ValueListener
import com.syvorix.observable.api.ReadableValue

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
class HiddenAppsPreferenceFragment : PreferenceFragment(), ValueListener<Any> {

    // Each app paired with its title and hidden flag, sorted by title
    private val appData = AttributeCombiners.combine(AppList.getApps(), Function<App, Attribute<String>> { it.subtitle },
            Function<App, Attribute<Boolean>> { AttributesKt.toAttribute(it.settings.hide) },
            Function4<List<App>, Function<App, String>, Function<App, Boolean>, List<Triple<App, String, Boolean>>> { list, getSubtitle, getHidden ->
        list.map { Triple(it, getSubtitle.apply(it), getHidden.apply(it)) }.sortedBy { it.second }
    })!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The screen starts empty and is filled by refreshPreferences, which does nothing while
        // the screen is null.
        preferenceScreen = preferenceManager.createPreferenceScreen(activity)
        setHasOptionsMenu(true)
        // The listener is added before the first build, so changes from then on also trigger a
        // rebuild.
        appData.getObservers().addListener(this)

        refreshPreferences()
    }

    /**
     * Method that removes all the preferences, then adds a checkbox for every app in the app data,
     * in the order of the app data.
     */
    private fun refreshPreferences() {
        val activity = activity
        val preferenceScreen = preferenceScreen
        // A refresh that arrives while the fragment has no activity or screen is skipped.
        if (activity != null && preferenceScreen != null) {
            // If the data is null, the old checkboxes are still removed and the screen stays
            // empty.
            val data = appData.getValue().getValue()
            preferenceScreen.removeAll()

            data?.forEach { (app, subtitle, hidden) ->
                val pref = CheckBoxPreference(activity)
                // The checkbox state is not stored as a preference of its own, because the app's
                // settings hold the hidden flag.
                pref.isPersistent = false
                pref.key = app.applicationInfo.packageName
                pref.title = subtitle
                pref.isChecked = hidden
                pref.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { _, newValue ->
                    app.settings.setHidden(newValue as Boolean)
                    // Returning true lets the checkbox show the new state.
                    true
                }
                preferenceScreen.addPreference(pref)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removing the listener here matches its addition in onCreate, so a destroyed fragment is
        // no longer rebuilt.
        appData.getObservers().removeListener(this)
    }

    override fun onDataChanged(source: ReadableValue<out Any>, oldValue: Any?, newValue: Any?, forced: Boolean) {
        // The data may change on any thread, but the screen is rebuilt only on the main thread.
        BaseApplication.runOnMainThread { refreshPreferences() }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // The home button opens SettingsActivity instead of being passed to the default
            // handler.
            startActivity(Intent(activity, SettingsActivity::class.java))
            return true
        } else {
            return super.onOptionsItemSelected(item)
        }
    }
}
