/*
 * Gives the search tests shared helpers on top of AppTestBase. installApp registers a package with
 * a launcher activity and a colour icon in Robolectric's package manager, then refreshes AppList;
 * startSearch builds FastActivity through setup. find, searchField, resultRow, tiles and titles
 * walk the view tree to read the result row, and search and waitForTitles poll with waitFor until
 * the row shows the expected titles in order. After each test forgetAppData clears the saved app
 * settings, so tests of one class do not see each other's data.
 */
package com.syvorix.fast;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.syvorix.AppTestBase;
import com.syvorix.fast.app.AppList;
import com.syvorix.fast.app.FastDB;
import com.syvorix.fast.app.LocalAppData;
import com.syvorix.fast.ui.ResultItemView;
import com.syvorix.fast.ui.SearchEditText;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Installs launchable packages, starts the search screen as Android would, and reads its tiles. */
public abstract class FastTestBase extends AppTestBase {

    /** Tests of one class share the process: the saved app data goes with each test. */
    @After
    public final void forgetAppData() throws Exception {
        // The table is emptied first, then the cached objects are dropped and the loaded flag
        // reset. The next LocalAppData read then loads from the empty table instead of reusing
        // objects from the previous test.
        FastDB.INSTANCE.getWritableDatabase().execSQL("DELETE FROM App");
        LocalAppData.getInstances().clear();
        setStatic(LocalAppData.class, "loaded", false);
    }

    protected static PackageManager packageManager() {
        return RuntimeEnvironment.getApplication().getPackageManager();
    }

    /** A launchable package whose icon is a colour, then the app list reloads. */
    protected static void installApp(String packageName, String label, int iconColor) {
        // nonLocalizedLabel supplies the label that the tests later see as the tile title.
        final ApplicationInfo info = new ApplicationInfo();
        info.packageName = packageName;
        info.nonLocalizedLabel = label;
        final PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.applicationInfo = info;
        shadowOf(packageManager()).installPackage(packageInfo);
        final ComponentName main = new ComponentName(packageName, packageName + ".Main");
        shadowOf(packageManager()).addActivityIfNotPresent(main);
        // The MAIN action with the LAUNCHER category marks the activity as the package's launcher
        // entry.
        final IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(packageManager()).addIntentFilterForActivity(main, filter);
        shadowOf(packageManager()).setApplicationIcon(packageName, new ColorDrawable(iconColor));
        // Tests still wait for results after this, since they cannot assume the refresh has
        // finished.
        AppList.refresh();
    }

    /** Maps, Google Maps and Notes, each with its own icon colour. */
    protected static void installMapsAndNotes() {
        installApp("com.example.maps", "Maps", 0xFF00FF00);
        installApp("com.example.gmaps", "Google Maps", 0xFF0000FF);
        installApp("com.example.notes", "Notes", 0xFFFF0000);
    }

    protected static FastActivity startSearch() {
        return Robolectric.buildActivity(FastActivity.class).setup().get();
    }

    /**
     * A depth-first search that checks a view before its children. It returns the first match, the
     * root included, or null when nothing matches.
     */
    protected static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                final T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    protected static SearchEditText searchField(FastActivity activity) {
        return find(activity.getWindow().getDecorView(), SearchEditText.class);
    }

    protected static RecyclerView resultRow(FastActivity activity) {
        return find(activity.getWindow().getDecorView(), RecyclerView.class);
    }

    protected static List<ResultItemView> tiles(FastActivity activity) {
        final RecyclerView row = resultRow(activity);
        final List<ResultItemView> tiles = new ArrayList<>();
        // Only the row's attached children are read, and their child order need not follow the
        // adapter, so they are sorted by adapter position.
        for (int i = 0; i < row.getChildCount(); i++) tiles.add((ResultItemView) row.getChildAt(i));
        tiles.sort((a, b) -> Integer.compare(row.getChildAdapterPosition(a), row.getChildAdapterPosition(b)));
        return tiles;
    }

    protected static List<String> titles(FastActivity activity) {
        final List<String> titles = new ArrayList<>();
        for (ResultItemView tile : tiles(activity)) titles.add(tile.labelView.getText().toString());
        return titles;
    }

    /** Types the query and waits until the row shows exactly these titles, in this order. */
    protected static void search(FastActivity activity, String query, List<String> expected) {
        searchField(activity).setText(query);
        waitForTitles(activity, expected);
    }

    protected static void waitForTitles(FastActivity activity, List<String> expected) {
        try {
            // On timeout the error is rethrown with the titles shown at that moment, keeping the
            // original error as its cause.
            waitFor(() -> titles(activity).equals(expected));
        } catch (AssertionError e) {
            throw new AssertionError("expected " + expected + " but the row shows " + titles(activity), e);
        }
    }
}
