/*
 * Robolectric tests of the Android library as the app uses it. They cover the permission flow
 * between PermissionUtils, BaseAppCompatActivity and a callback, and a typed boolean preference
 * over the default shared preferences. They also cover a dialog builder's dismiss listener, a
 * drawer layout's handling of window insets, the InternetMonitor singleton, and ListAdapter over
 * an observable list. The last two cover a DbMapper round trip through SQLite and
 * BaseApplication's stored interface versions. Most tests build their own activity, and
 * AppTestBase clears the process singletons after each one.
 */
package com.syvorix.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Insets;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowInsets;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvorix.AppTestBase;
import com.syvorix.android.application.BaseApplication;
import com.syvorix.android.database.DbMapper;
import com.syvorix.android.design.layoutManager.coordinator.DrawerCoordinatorLayout;
import com.syvorix.android.design.view.AnimableTextView;
import com.syvorix.android.image.ImageLoader;
import com.syvorix.android.network.InternetMonitor;
import com.syvorix.android.permission.BaseAppCompatActivity;
import com.syvorix.android.permission.PermissionCallback;
import com.syvorix.android.permission.PermissionUtils;
import com.syvorix.android.preference.typed.BooleanSharedPreference;
import com.syvorix.android.recycler.ListAdapter;
import com.syvorix.android.util.FieldDialogBuilder;
import com.syvorix.observable.SimpleValue;

import io.requery.android.database.sqlite.SQLiteDatabase;
import io.requery.android.database.sqlite.SQLiteOpenHelper;
import io.requery.android.database.sqlite.SQLiteStatement;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

public class AndroidLibraryTest extends AppTestBase {

    /**
     * The AppCompat theme is set before super.onCreate so the AppCompat base activity starts with
     * a theme it accepts.
     */
    public static class TestActivity extends BaseAppCompatActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
            super.onCreate(savedInstanceState);
        }
    }

    /**
     * Records each callback as a string, in call order. It keeps the explanation listener so a
     * test can go on after a rationale.
     */
    private static final class RecordingCallback implements PermissionCallback {
        final List<String> calls = new ArrayList<>();
        PermissionUtils.ExplanationListener explained;

        @Override
        public void onDenied() {
            calls.add("denied");
        }

        @Override
        public void showRationale(Activity context, List<String> permissions, PermissionUtils.ExplanationListener onExplained) {
            calls.add("rationale " + permissions);
            explained = onExplained;
        }

        @Override
        public void onAllGranted() {
            calls.add("all granted");
        }
    }

    @Test
    public void permissionsAreRequestedWhenMissingAndResultsReachTheCallback() {
        final TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        final ShadowActivity shadow = shadowOf(activity);
        // CAMERA is granted beforehand, so only READ_CONTACTS should be asked for, as the next
        // assertion checks.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        final RecordingCallback callback = new RecordingCallback();
        PermissionUtils.requestPermissions(activity, callback, Manifest.permission.CAMERA, Manifest.permission.READ_CONTACTS);
        final ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.READ_CONTACTS}, request.requestedPermissions);

        // One result entry, matching the one permission in the request, with the same request code
        // so the activity can route it.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(List.of("denied"), callback.calls);
        // the callback is used once: a second result with that code reaches nothing
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        // Still one entry: the repeated result was not delivered a second time.
        assertEquals(1, callback.calls.size());

        // a granted result reaches onAllGranted (a new activity: Android answers a second pending request at once)
        final TestActivity next = Robolectric.buildActivity(TestActivity.class).setup().get();
        // A fresh callback on a fresh activity, so its list holds only this request's outcome.
        final RecordingCallback granted = new RecordingCallback();
        PermissionUtils.requestPermissions(next, granted, Manifest.permission.READ_CONTACTS);
        final ShadowActivity.PermissionsRequest second = shadowOf(next).getLastRequestedPermission();
        next.onRequestPermissionsResult(second.requestCode, second.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(List.of("all granted"), granted.calls);

        // a cancelled request, with empty results, is no grant
        final TestActivity third = Robolectric.buildActivity(TestActivity.class).setup().get();
        final RecordingCallback cancelled = new RecordingCallback();
        PermissionUtils.requestPermissions(third, cancelled, Manifest.permission.READ_CONTACTS);
        // The request code comes from the last request so the empty result reaches this callback.
        third.onRequestPermissionsResult(shadowOf(third).getLastRequestedPermission().requestCode, new String[0], new int[0]);
        assertEquals(List.of("denied"), cancelled.calls);
    }

    @Test
    public void rationaleComesFirstWhereAndroidAsksForIt() {
        final TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        // With a rationale wanted for READ_CONTACTS, requestPermissions calls showRationale and
        // asks Android for nothing yet, as the null request below shows.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS, true);
        final RecordingCallback callback = new RecordingCallback();
        PermissionUtils.requestPermissions(activity, callback, Manifest.permission.READ_CONTACTS);
        assertEquals(List.of("rationale [" + Manifest.permission.READ_CONTACTS + "]"), callback.calls);
        assertNull(shadowOf(activity).getLastRequestedPermission());

        // Calling the stored listener plays the part of the explanation being finished; only then
        // is the permission requested.
        callback.explained.onExplained();
        assertArrayEquals(new String[]{Manifest.permission.READ_CONTACTS}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        // a plain Activity can't route results back
        final Activity plain = Robolectric.buildActivity(Activity.class).setup().get();
        assertThrows(IllegalArgumentException.class, () -> PermissionUtils.requestPermissions(plain, callback, Manifest.permission.READ_CONTACTS));
    }

    @Test
    public void typedPreferenceFollowsSharedPreferences() {
        final Context context = RuntimeEnvironment.getApplication();
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Built from a context, yet it follows values written to the default preferences, so that
        // is where it reads.
        final BooleanSharedPreference pref = new BooleanSharedPreference(context, "flag", Boolean.TRUE);
        assertEquals(Boolean.TRUE, pref.getValue());

        sp.edit().putBoolean("flag", false).commit();
        // The new stored value is read at once, with no cached default returned.
        assertEquals(Boolean.FALSE, pref.getValue());
        // a value stored as text still reads
        sp.edit().putString("flag", "TRUE").commit();
        assertEquals(Boolean.TRUE, pref.getValue());
        // text that is no boolean gives the default
        sp.edit().putString("flag", "maybe").commit();
        // Built here straight from the SharedPreferences. For text that is not a boolean, "maybe",
        // it returns the TRUE default.
        assertEquals(Boolean.TRUE, new BooleanSharedPreference(sp, "flag", Boolean.TRUE).getValue());
        // clearing the preferences tells the listeners with no key
        sp.edit().clear().commit();
        assertTrue(sp.getAll().isEmpty());
    }

    @Test
    public void fieldDialogReportsItsDismissalToTheCallersListener() {
        final TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        final List<String> calls = new ArrayList<>();
        // The dismiss listener is set on the builder, and the test expects it to reach the created
        // dialog.
        final AlertDialog dialog = new FieldDialogBuilder(activity)
                .setTitle("Title")
                .setOnDismissListener(d -> calls.add("dismissed"))
                .create();
        dialog.show();
        dialog.dismiss();
        // Dialog dismiss callbacks go through a message on the main looper, so the looper runs
        // before the check.
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("dismissed"), calls);
    }

    @Test
    public void drawerLayoutAndAnimableTextViewBuildLayOutAndDraw() {
        final TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        final DrawerCoordinatorLayout layout = new DrawerCoordinatorLayout(activity, null);
        final TextView text = new AnimableTextView(activity) {
        };
        text.setText("Fast");
        layout.addView(text);
        // A left drawer is set so drawing and inset handling run with a drawer present.
        layout.setLeftDrawer(new View(activity));
        activity.setContentView(layout);
        ShadowLooper.idleMainLooper();

        // Inset values are left 1, top 2, right 3, bottom 4.
        final WindowInsets insets = new WindowInsets.Builder().setSystemWindowInsets(Insets.of(1, 2, 3, 4)).build();
        // The layout consumes the system insets: what it passes on has none left.
        assertEquals(Insets.NONE, layout.dispatchApplyWindowInsets(insets).getSystemWindowInsets());
        // The value is read only after 100 ms of the main looper's queued work has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The Rect holds the same four numbers, left, top, right, bottom, as the insets dispatched
        // above.
        assertEquals(new Rect(1, 2, 3, 4), layout.getSystemInsets().getValue());
        // Drawing into a 100x100 bitmap only has to finish without throwing; no pixel is checked.
        layout.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void internetMonitorIsFoundOnceCreatedAndTellsTheConnection() {
        // An anonymous subclass is enough for the singleton. onCreate makes it the instance that
        // getInstance returns.
        final InternetMonitor monitor = new InternetMonitor() {
        };
        monitor.onCreate();
        assertTrue(InternetMonitor.isInitialized());
        assertEquals(monitor, InternetMonitor.getInstance());
        // Right after onCreate, the observable connection state already agrees with the direct
        // check.
        assertEquals(monitor.isInternetAvailable(), monitor.connected.getValue());
        // onTerminate ends the monitor's lifecycle that this test started itself.
        monitor.onTerminate();
    }

    @Test
    public void listAdapterShowsTheObservableListAndItsChanges() {
        final TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        // The adapter reads this value, so setValue later replaces the whole list shown.
        final SimpleValue<List<String>> items = new SimpleValue<>(Arrays.asList("one", "two"));
        final RecyclerView rv = new RecyclerView(activity);
        rv.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        // One view type, 0, for all items; binding only sets each TextView's text.
        rv.setAdapter(new ListAdapter<TextView, String>(items, (c, type) -> new TextView(c), (item, v) -> v.setText(item.getItem()), s -> 0));
        activity.setContentView(rv);
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("one", "two"), texts(rv));

        items.setValue(Arrays.asList("three"));
        // The change reaches the screen only after the main looper runs, so the check waits for
        // it.
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("three"), texts(rv));
    }

    /**
     * Reads only the RecyclerView's current child views, in child order, which matches list order
     * for these few laid-out items.
     */
    private static List<String> texts(RecyclerView rv) {
        final List<String> texts = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) texts.add(((TextView) rv.getChildAt(i)).getText().toString());
        return texts;
    }

    /**
     * Maps a Counts row to {name, count}, reading columns by name through the index map that
     * readAll supplies.
     */
    private static final class CountMapper extends DbMapper<Object[]> {
        @Override
        public SQLiteStatement compileStatement(SQLiteDatabase db) {
            // INSERT OR REPLACE on the primary key name means a second row for "a" replaces the
            // first: {"a",1}, {"b",2}, {"a",3} leave two rows, with a at 3.
            return db.compileStatement("INSERT OR REPLACE INTO Counts(name, count) VALUES (?, ?)");
        }

        @Override
        public Object[] readRow(Cursor c, Map<String, Integer> columnIndex) {
            return new Object[]{c.getString(columnIndex.get("name")), c.getLong(columnIndex.get("count"))};
        }

        @Override
        public void bindRow(SQLiteStatement s, Object[] row) {
            // Bind indexes start at 1 and follow the order of the ? placeholders: name, then
            // count.
            s.bindString(1, (String) row[0]);
            s.bindLong(2, (Long) row[1]);
        }
    }

    @Test
    public void dbMapperWritesRowsAndReadsThemBack() {
        // The table is created in onCreate when the database is first opened, here by
        // getWritableDatabase.
        final SQLiteOpenHelper helper = new SQLiteOpenHelper(RuntimeEnvironment.getApplication(), "test.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE Counts(name TEXT PRIMARY KEY, count INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        final CountMapper mapper = new CountMapper();
        mapper.insertAll(helper.getWritableDatabase(), new Object[]{"a", 1L}, new Object[]{"b", 2L}, new Object[]{"a", 3L});
        // ORDER BY name makes the row order fixed, so index 0 is "a" and index 1 is "b".
        final List<Object[]> rows = mapper.readAll(helper.getReadableDatabase().rawQuery("SELECT name, count FROM Counts ORDER BY name", null));
        assertEquals(2, rows.size());
        assertArrayEquals(new Object[]{"a", 3L}, rows.get(0));
        assertArrayEquals(new Object[]{"b", 2L}, rows.get(1));
    }

    @Test
    public void baseApplicationRefusesAnInterfaceDowngrade() throws Exception {
        final BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        // Versions live in the "lib::utils" preferences, keyed "applicationInterfaces::" plus the
        // class name. The -1 default shows a missing key, and 0 was recorded when the app started.
        final SharedPreferences versions = app.getSharedPreferences("lib::utils", Context.MODE_PRIVATE);
        assertEquals(0, versions.getInt("applicationInterfaces::" + ImageLoader.class.getName(), -1));

        // A stored 1 is above the 0 the running code records, which the test treats as a
        // downgrade.
        versions.edit().putInt("applicationInterfaces::" + ImageLoader.class.getName(), 1).commit();
        // The singletons are cleared first, so the second onCreate fails on the version and not on
        // an existing instance.
        clearProcessSingletons();
        assertThrows(UnsupportedOperationException.class, app::onCreate);
    }
}
