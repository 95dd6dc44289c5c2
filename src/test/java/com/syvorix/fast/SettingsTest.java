/*
 * Robolectric tests that open SettingsActivity on a chosen preference page and check both the page
 * and the search screen it feeds. settingsOn builds the activity with the page named in its
 * intent, shown pulls the page's PreferenceFragment out of it, and openSettings joins the two;
 * ShortcutPrefixSettingTest reuses all three. Each openSettings call builds a fresh activity, so a
 * page read after a change shows the stored state, not an old view. The second test needs the
 * search started first, then changes hidden, renamed and priority entries and waits for the search
 * titles to follow.
 */
package com.syvorix.fast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;

import com.syvorix.android.design.view.BindableEditText;
import com.syvorix.fast.app.AppList;
import com.syvorix.fast.preferences.AppsPriorityPreferenceFragment;
import com.syvorix.fast.preferences.ContactsSearchShortcutPreferenceFragment;
import com.syvorix.fast.preferences.GeneralPreferenceFragment;
import com.syvorix.fast.preferences.HiddenAppsPreferenceFragment;
import com.syvorix.fast.preferences.RenameAppsPreferenceFragment;
import com.syvorix.fast.preferences.SettingsActivity;
import com.syvorix.fast.preferences.WebSearchShortcutPreferenceFragment;
import com.syvorix.fast.preferences.YouTubeSearchShortcutPreferenceFragment;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Job 8: the settings screens, and their changes as the search shows them. */
public class SettingsTest extends FastTestBase {

    /**
     * Returns the page of a new activity, never null, because settingsOn has already waited for
     * shown to find it.
     */
    static PreferenceFragment openSettings(Class<? extends PreferenceFragment> page) {
        return shown(settingsOn(page).get());
    }

    /**
     * Hands back the controller, not the page, so a caller can drive the activity's lifecycle
     * itself.
     */
    static ActivityController<SettingsActivity> settingsOn(Class<? extends PreferenceFragment> page) {
        // PreferenceActivity reads EXTRA_SHOW_FRAGMENT as a fragment class name and shows that
        // page instead of the header list.
        final Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class)
                .putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, page.getName());
        // setup() runs the activity through create, start, resume and visible before the page is
        // looked for.
        final ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
        waitFor(() -> shown(settings.get()) != null);
        return settings;
    }

    /**
     * Searches the platform FragmentManager, not a support one, and returns the first
     * PreferenceFragment it holds, or null when none is attached yet.
     */
    static PreferenceFragment shown(SettingsActivity settings) {
        for (Fragment f : settings.getFragmentManager().getFragments()) {
            if (f instanceof PreferenceFragment) return (PreferenceFragment) f;
        }
        return null;
    }

    /** The page's entries once they list the installed apps. */
    private static PreferenceScreen appEntries(PreferenceFragment page) {
        // The count of 3 fits only the three apps the second test installs (Google Maps, Maps,
        // Notes), so any other app set never satisfies this wait.
        waitFor(() -> page.getPreferenceScreen().getPreferenceCount() == 3);
        return page.getPreferenceScreen();
    }

    @Test
    public void settingsShowHeadersWithUpAndEveryPageOpens() {
        final SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Seven header rows are expected when no page is named in the intent.
        assertEquals(7, settings.getListAdapter().getCount());
        // Masks the display options so only the home-as-up bit decides the check.
        assertTrue((settings.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);

        assertNotNull(openSettings(GeneralPreferenceFragment.class).findPreference("display_apps_right_to_left"));
        assertNotNull(openSettings(GeneralPreferenceFragment.class).findPreference("automatically_open_apps"));
        for (Class<? extends PreferenceFragment> page : List.of(HiddenAppsPreferenceFragment.class,
                RenameAppsPreferenceFragment.class, AppsPriorityPreferenceFragment.class)) {
            assertNotNull(openSettings(page).getPreferenceScreen());
        }
        assertNotNull(openSettings(WebSearchShortcutPreferenceFragment.class).findPreference("web_search_shortcut.enabled"));
        assertNotNull(openSettings(YouTubeSearchShortcutPreferenceFragment.class).findPreference("youtube_search_shortcut.prefix"));
        assertNotNull(openSettings(ContactsSearchShortcutPreferenceFragment.class).findPreference("contacts_search_shortcut.prefix"));

        // Finishing settings is expected to start FastActivity, which the shadow records as the
        // next started intent.
        settings.finish();
        assertEquals(FastActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void appPagesListTheAppsAndTheirChangesReachTheSearch() {
        installMapsAndNotes();
        AppList.getAutomaticallyOpen().setValue(false);
        final FastActivity search = startSearch();
        waitForTitles(search, List.of("Google Maps", "Maps", "Notes"));

        // Hidden apps: a checkbox per app, sorted by name
        final PreferenceScreen hidden = appEntries(openSettings(HiddenAppsPreferenceFragment.class));
        // Sorted by name the entries are Google Maps, Maps, Notes, so position 1 is Maps.
        assertEquals("Maps", hidden.getPreference(1).getTitle().toString());
        // PreferenceScreen.onItemClick with a null parent takes the position as is and clicks that
        // entry, toggling its checkbox.
        hidden.onItemClick(null, null, 1, 1);
        waitForTitles(search, List.of("Google Maps", "Notes"));
        // A fresh page is read so the check shows the stored value, not the checkbox clicked
        // above.
        assertTrue(((CheckBoxPreference) appEntries(openSettings(HiddenAppsPreferenceFragment.class)).getPreference(1)).isChecked());
        // Clicking Maps again on a fresh page unhides it, and the search returns to all three
        // titles.
        appEntries(openSettings(HiddenAppsPreferenceFragment.class)).onItemClick(null, null, 1, 1);
        waitForTitles(search, List.of("Google Maps", "Maps", "Notes"));

        // Rename apps: the new name shows as the entry's summary and in the search
        final PreferenceScreen rename = appEntries(openSettings(RenameAppsPreferenceFragment.class));
        // Entries on this page are keyed by the app's package name.
        final Preference notes = rename.findPreference("com.example.notes");
        waitFor(() -> "Notes".equals(String.valueOf(notes.getTitle())));
        // Position 2 is Notes, which opens the rename dialog.
        rename.onItemClick(null, null, 2, 2);
        final AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The new name goes into the dialog's BindableEditText and is kept only once the positive
        // button is pressed.
        find(dialog.getWindow().getDecorView(), BindableEditText.class).setText("Atlas");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Atlas".equals(String.valueOf(notes.getSummary())));
        // Renamed to Atlas, Notes now sorts ahead of Google Maps in the search.
        waitForTitles(search, List.of("Atlas", "Google Maps", "Maps"));

        // Apps priority: the label follows the choice, and the app moves up
        final PreferenceScreen priority = appEntries(openSettings(AppsPriorityPreferenceFragment.class));
        final int maps = 2; // sorted by subtitle: "Atlas (Notes)", "Google Maps", "Maps"
        assertEquals(search.getString(R.string.priority_normal), priority.getPreference(maps).getSummary().toString());
        // Clicking Maps opens a list dialog; picking its item 1 is checked below to give the high
        // priority label.
        priority.onItemClick(null, null, maps, maps);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        // Maps jumps from last to first while Atlas and Google Maps keep their order.
        waitForTitles(search, List.of("Maps", "Atlas", "Google Maps"));
        waitFor(() -> search.getString(R.string.priority_high).equals(String.valueOf(priority.getPreference(maps).getSummary())));
    }
}
