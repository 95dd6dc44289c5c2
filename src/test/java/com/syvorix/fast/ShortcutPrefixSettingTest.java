package com.syvorix.fast;

import static org.junit.Assert.assertEquals;

import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.syvorix.fast.preferences.SettingsActivity;
import com.syvorix.fast.preferences.WebSearchShortcutPreferenceFragment;

import java.util.List;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/**
 * Job 8: a shortcut's prefix, set on its page, shows in the summary and in the search. Alone in its
 * class, so its process reads the preferences of this test's application.
 */
public class ShortcutPrefixSettingTest extends FastTestBase {

    @Test
    public void changingThePrefixUpdatesTheSummaryAndTheSearchButNoPageThatWasLeft() {
        final FastActivity search = startSearch();
        final PreferenceFragment page = SettingsTest.openSettings(WebSearchShortcutPreferenceFragment.class);
        final EditTextPreference prefix = (EditTextPreference) page.findPreference("web_search_shortcut.prefix");
        assertEquals(search.getString(R.string.web_search_shortcut_prefix_summary, "g"), prefix.getSummary().toString());

        prefix.setText("w");
        waitFor(() -> search.getString(R.string.web_search_shortcut_prefix_summary, "w").equals(String.valueOf(prefix.getSummary())));
        search(search, "w cats", List.of("Web search"));
        search(search, "g cats", List.of("Web search", "YouTube search"));

        // a page that was left follows the prefix no more
        final ActivityController<SettingsActivity> left = SettingsTest.settingsOn(WebSearchShortcutPreferenceFragment.class);
        final Preference leftPrefix = SettingsTest.shown(left.get()).findPreference("web_search_shortcut.prefix");
        left.pause().stop().destroy();
        prefix.setText("x");
        waitFor(() -> search.getString(R.string.web_search_shortcut_prefix_summary, "x").equals(String.valueOf(prefix.getSummary())));
        assertEquals(search.getString(R.string.web_search_shortcut_prefix_summary, "w"), leftPrefix.getSummary().toString());
    }
}
