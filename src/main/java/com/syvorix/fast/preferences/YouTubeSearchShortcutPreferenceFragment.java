/*
 * Sets up the shared search-shortcut screen for the YouTube shortcut by passing the base class its
 * prefix setting, preference key, XML resource and summary string.
 */
package com.syvorix.fast.preferences;

import android.annotation.TargetApi;
import android.os.Build;

import com.syvorix.fast.R;
import com.syvorix.fast.image.search.YoutubeSearchShortcut;

import java.util.HashMap;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public final class YouTubeSearchShortcutPreferenceFragment extends SearchShortcutPreferenceFragment {

    public YouTubeSearchShortcutPreferenceFragment() {
        super(YoutubeSearchShortcut.getPrefixSetting(), "youtube_search_shortcut.prefix",
                R.xml.youtube_search_chortcut_preferences, R.string.youtube_search_shortcut_prefix_summary);
    }

    /**
     * Overrides the base clearCache, so the base onDestroyView clears this viewCache. The call in
     * onDestroyView below then clears it again, which leaves it empty either way.
     */
    @Override
    public final void clearCache() {
        if (this.viewCache == null) {
            return;
        } else {
            this.viewCache.clear();
            return;
        }
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        this.clearCache();
    }

    private HashMap viewCache;
}
