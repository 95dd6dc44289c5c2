package com.syvorix.fast;

import static org.junit.Assert.assertEquals;

import android.preference.EditTextPreference;
import android.preference.PreferenceFragment;

import com.syvorix.fast.preferences.WebSearchShortcutPreferenceFragment;

import java.util.List;

import org.junit.Test;

/**
 * Job 8: a shortcut's prefix, set on its page, shows in the summary and in the search. Alone in its
 * class, so its process reads the preferences of this test's application.
 */
public class ShortcutPrefixSettingTest extends FastTestBase {

    @Test
    public void changingThePrefixUpdatesTheSummaryAndTheSearch() {
        final FastActivity search = startSearch();
        final PreferenceFragment page = SettingsTest.openSettings(WebSearchShortcutPreferenceFragment.class);
        final EditTextPreference prefix = (EditTextPreference) page.findPreference("web_search_shortcut.prefix");
        assertEquals(search.getString(R.string.web_search_shortcut_prefix_summary, "g"), prefix.getSummary().toString());

        prefix.setText("w");
        waitFor(() -> search.getString(R.string.web_search_shortcut_prefix_summary, "w").equals(String.valueOf(prefix.getSummary())));
        search(search, "w cats", List.of("Web search"));
        search(search, "g cats", List.of("Web search", "YouTube search"));
    }
}
