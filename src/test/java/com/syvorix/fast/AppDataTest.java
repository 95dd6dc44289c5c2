/*
 * Exercises the app list, the per-app settings and the search providers directly, without the
 * search screen. The appSearch helper runs AppSearch on a fixed query and waits twice, first for
 * the result and then for each action's title, because both arrive later; tests compare the
 * returned titles in order. Per-app state lives in LocalAppData objects from FACTORY, cached in
 * getInstances and saved to FastDB. FastTestBase wipes both after each test, and
 * appSettingsSurviveANewRead uses the same reset to act like a restart. The last tests launch
 * actions into a Robolectric activity and read the intent it started.
 */
package com.syvorix.fast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;

import com.syvorix.attribute.Attribute;
import com.syvorix.attribute.impl.AttributesKt;
import com.syvorix.fast.app.App;
import com.syvorix.fast.app.AppList;
import com.syvorix.fast.app.FastDB;
import com.syvorix.fast.app.LocalAppData;
import com.syvorix.fast.image.search.AppSearch;
import com.syvorix.fast.image.search.SearchProvider;
import com.syvorix.fast.image.search.SearchResult;
import com.syvorix.fast.image.search.ShortcutInfo;
import com.syvorix.fast.image.search.ShortcutSearch;
import com.syvorix.fast.image.search.WebSearchShortcut;
import com.syvorix.fast.image.search.YoutubeSearchShortcut;
import com.syvorix.fast.search.action.SearchAction;
import com.syvorix.fast.search.action.WebSearchAction;
import com.syvorix.fast.search.action.YoutubeSearchAction;
import com.syvorix.observable.SimpleValue;
import com.syvorix.observable.api.MutableValue;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kotlin.Pair;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.threeten.bp.Duration;
import org.threeten.bp.Instant;

/** The rules of the app's data and search (jobs 2-5 and 10) below the screen. */
public class AppDataTest extends FastTestBase {

    /**
     * Waits for the search result, then for each action's title in turn, and returns the titles in
     * result order; the second element of the Pair holds the actions.
     */
    private static List<String> appSearch(String query) {
        final Attribute<Pair<String, List<SearchAction>>> result = AppSearch.INSTANCE.search(AttributesKt.toConstantAttribute(query));
        waitFor(() -> result.getValue().isAvailable());
        final List<String> titles = new ArrayList<>();
        for (SearchAction action : result.getValue().getValue().getSecond()) {
            final Attribute<? extends CharSequence> title = action.getTitle();
            waitFor(() -> title.getValue().isAvailable());
            titles.add(title.getValue().getValue().toString());
        }
        return titles;
    }

    /**
     * Shorthand for FACTORY.getOrCreate; the tests set fields on the object it returns and read
     * them back.
     */
    private static LocalAppData settings(String packageName) {
        return LocalAppData.FACTORY.getOrCreate(packageName);
    }

    @Test
    public void appsMatchAtTheStartOrInsideIgnoringCase() {
        installMapsAndNotes();
        // Waiting for exactly three results from the empty query makes sure AppList has taken in
        // all installed apps before matches are checked. It also shows that the empty query yields
        // apps only, with no web or YouTube entries.
        waitFor(() -> appSearch("").size() == 3);
        // "MaPs" matches "Maps" at the start and the "Google Maps" label inside, regardless of
        // case. With no priorities or opens set, the two fall back to name order. The web and
        // YouTube search entries follow the apps on every non-empty query, even one that matches
        // no app.
        assertEquals(List.of("Google Maps", "Maps", "Web search", "YouTube search"), appSearch("MaPs"));
        assertEquals(List.of("Google Maps", "Web search", "YouTube search"), appSearch("oogle"));
        assertEquals(List.of("Notes", "Web search", "YouTube search"), appSearch("n"));
        assertEquals(List.of("Web search", "YouTube search"), appSearch("xyz"));
        // "mapsx" matches nothing, because the whole query must appear in a name and no name
        // contains it.
        assertEquals(List.of("Web search", "YouTube search"), appSearch("mapsx"));
    }

    @Test
    public void sorterKeysArePriorityRecentOpenCountLastOpenThenName() {
        for (String name : List.of("Alpha", "Beta", "Delta", "Epsilon", "Gamma", "Zeta")) {
            installApp("com.example." + name.toLowerCase(), name, 0xFF000000);
        }
        // Six apps with no settings would sort by name; each setting below moves one of them.
        waitFor(() -> appSearch("").size() == 6);
        settings("com.example.delta").priority.setValue(1L);
        LocalAppData.getLastOpen(settings("com.example.gamma")).setValue(Instant.now());
        LocalAppData.getOpenCount(settings("com.example.gamma")).setValue(1L);
        LocalAppData.getOpenCount(settings("com.example.beta")).setValue(5L);
        LocalAppData.getLastOpen(settings("com.example.beta")).setValue(Instant.now().minus(Duration.ofDays(2)));
        LocalAppData.getOpenCount(settings("com.example.alpha")).setValue(5L);
        LocalAppData.getLastOpen(settings("com.example.alpha")).setValue(Instant.now().minus(Duration.ofDays(3)));
        // Delta leads on priority 1. Gamma, opened just now, beats Beta and Alpha despite their 5
        // opens, so Gamma counts as recent and Beta, opened two days ago, does not. Beta and Alpha
        // tie on 5 opens, and Beta's last open is more recent than Alpha's three days, so Beta
        // goes first. Epsilon and Zeta have no data and keep name order.
        waitFor(() -> appSearch("").equals(List.of("Delta", "Gamma", "Beta", "Alpha", "Epsilon", "Zeta")));

        settings("com.example.zeta").priority.setValue(-1L);
        settings("com.example.epsilon").priority.setValue(2L);
        // Priority 2 lifts Epsilon above Delta's 1. Priority -1 drops Zeta below Epsilon-free apps
        // with no priority set, so an unset priority ranks between -1 and 1.
        waitFor(() -> appSearch("").equals(List.of("Epsilon", "Delta", "Gamma", "Beta", "Alpha", "Zeta")));
    }

    @Test
    public void shortcutSearchPicksTheProviderByPrefixAndSpace() {
        // A LinkedHashSet keeps the providers in the order given here.
        final Set<SearchProvider> providers = new LinkedHashSet<>(List.of(AppSearch.INSTANCE, WebSearchShortcut.INSTANCE, YoutubeSearchShortcut.INSTANCE));
        final SimpleValue<String> query = new SimpleValue<>("g");
        final ShortcutSearch search = new ShortcutSearch(AttributesKt.toConstantAttribute(providers), AttributesKt.toAttribute(query));
        final Attribute<ShortcutInfo> selection = search.getSelection();
        // "g" alone picks the app search but not definitively, since a following space could still
        // turn it into the web prefix.
        assertEquals(AppSearch.INSTANCE, selection.getValue().getValue().activeShortcut);
        assertFalse(selection.getValue().getValue().isDefinitive);

        query.setValue("g cats");
        assertEquals(WebSearchShortcut.INSTANCE, selection.getValue().getValue().activeShortcut);
        assertTrue(selection.getValue().getValue().isDefinitive);
        final Attribute<SearchResult> info = search.getInfo();
        waitFor(() -> info.getValue().isAvailable());
        // The prefix and its space are stripped from the query the provider receives.
        assertEquals("cats", info.getValue().getValue().query);
        assertTrue(info.getValue().getValue().actions.get(0) instanceof WebSearchAction);

        query.setValue("y  dogs ");
        assertEquals(YoutubeSearchShortcut.INSTANCE, selection.getValue().getValue().activeShortcut);
        // Extra spaces are trimmed too, so "y  dogs " reaches the YouTube provider as "dogs".
        waitFor(() -> info.getValue().isAvailable() && "dogs".equals(info.getValue().getValue().query));

        // Without the space, "g" is part of the text, so the app search is chosen and the choice
        // is definitive.
        query.setValue("gcats");
        assertEquals(AppSearch.INSTANCE, selection.getValue().getValue().activeShortcut);
        assertTrue(selection.getValue().getValue().isDefinitive);

        // a disabled shortcut leaves its prefix to the app search
        ((MutableValue<Boolean>) WebSearchShortcut.INSTANCE.isEnabled()).setValue(false);
        query.setValue("g cats");
        // The enabled flag belongs to the shared shortcut instance, not to the app data that
        // forgetAppData clears, so the test switches it back on afterwards.
        assertEquals(AppSearch.INSTANCE, selection.getValue().getValue().activeShortcut);
        ((MutableValue<Boolean>) WebSearchShortcut.INSTANCE.isEnabled()).setValue(true);
    }

    @Test
    public void appSettingsSurviveANewRead() throws Exception {
        // Stores one value of each kind, including an Instant with a millisecond part, so each
        // must round-trip through FastDB exactly.
        final LocalAppData saved = settings("com.example.maps");
        saved.priority.setValue(2L);
        LocalAppData.getOpenCount(saved).setValue(7L);
        final Instant opened = Instant.ofEpochMilli(1_700_000_000_123L);
        LocalAppData.getLastOpen(saved).setValue(opened);
        saved.setAlternativeName("Atlas");
        saved.setHidden(true);

        // as after a restart: the instances are gone and FastDB is read again
        LocalAppData.getInstances().clear();
        // This is the reset FastTestBase runs after each test, minus the table delete, so the next
        // read must come from FastDB.
        setStatic(LocalAppData.class, "loaded", false);
        final LocalAppData read = settings("com.example.maps");
        // A distinct object shows that the values below were read back from the database and not
        // from the cache.
        assertTrue(read != saved);
        assertEquals(Long.valueOf(2), read.priority.getValue());
        assertEquals(Long.valueOf(7), LocalAppData.getOpenCount(read).getValue());
        assertEquals(opened, LocalAppData.getLastOpen(read).getValue());
        assertEquals("Atlas", read.alternativeName.getValue());
        assertEquals(Boolean.TRUE, read.hide.getValue());
        // A package never stored reads back with no alternative name and no last open.
        final LocalAppData fresh = settings("com.example.other");
        assertNull(fresh.alternativeName.getValue());
        assertNull(LocalAppData.getLastOpen(fresh).getValue());
    }

    @Test
    public void launchStartsTheAppAndRecordsTheOpen() {
        installApp("com.example.notes", "Notes", 0xFFFF0000);
        // Builds the App from the ApplicationInfo that the shadow package manager reports for the
        // installed package.
        final App notes = new App(packageManager(), packageManager().getInstalledApplications(0).stream().filter(i -> i.packageName.equals("com.example.notes")).findFirst().get());
        final Activity app = Robolectric.buildActivity(Activity.class).setup().get();
        notes.launch(app);
        assertEquals("com.example.notes", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        // The open count and last open are updated after launch returns, hence the waits. The
        // second wait queries the App table directly to show that the count was also written to
        // FastDB.
        waitFor(() -> Long.valueOf(1).equals(LocalAppData.getOpenCount(notes.settings).getValue())
                && LocalAppData.getLastOpen(notes.settings).getValue() != null);
        waitFor(() -> {
            try (Cursor c = FastDB.INSTANCE.getReadableDatabase().rawQuery("SELECT openCount FROM App WHERE packageName = ?", new String[]{"com.example.notes"})) {
                return c.moveToFirst() && c.getLong(0) == 1;
            }
        });
    }

    @Test
    public void webAndYouTubeActionsFallBackToTheBrowser() {
        final Activity app = Robolectric.buildActivity(Activity.class).setup().get();
        // By default Robolectric records the web-search intent even with nothing to handle it; the
        // query goes into the SearchManager.QUERY extra unchanged.
        new WebSearchAction("a b&c").launch(app);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_WEB_SEARCH, intent.getAction());
        assertEquals("a b&c", intent.getStringExtra(SearchManager.QUERY));

        // with no app for the search intents, only a browser
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // checkActivities(true) makes starting an intent that no activity resolves fail, so the
        // browser registered for http and https views is the only target.
        final ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Main");
        shadowOf(packageManager()).addActivityIfNotPresent(browser);
        final IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        filter.addDataScheme("https");
        shadowOf(packageManager()).addIntentFilterForActivity(browser, filter);

        new WebSearchAction("a b&c").launch(app);
        intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The fallback opens a search URL with the query form-encoded: the space becomes + and &
        // becomes %26.
        assertEquals("http://www.google.com/#q=a+b%26c", intent.getDataString());

        new YoutubeSearchAction("a b").launch(app);
        intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The YouTube action falls back the same way, to its https results URL with the query
        // encoded the same way.
        assertEquals("https://www.youtube.com/results?search_query=a+b", intent.getDataString());
    }
}
