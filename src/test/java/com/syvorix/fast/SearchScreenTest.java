/*
 * Runs the search screen end to end in Robolectric: apps are installed through FastTestBase,
 * FastActivity is started, text is typed into the search field, and the tiles of the result row
 * are read and tapped. The tests cover the field's hint, the row's layout, app and shortcut
 * results, launches and the opens they record, the contacts shortcut against FakeContacts, and the
 * long-press menu for hiding, renaming and reprioritising an app. Results, icons and dialogs
 * update later than the action that causes them, so most checks go through waitFor or
 * waitForTitles.
 */
package com.syvorix.fast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvorix.android.design.view.BindableEditText;
import com.syvorix.android.recycler.ListAdapter;
import com.syvorix.fast.app.AppList;
import com.syvorix.fast.app.LocalAppData;
import com.syvorix.fast.image.search.ContactSearch;
import com.syvorix.fast.ui.ResultItemView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 1-7 through the search screen as the app starts it. */
public class SearchScreenTest extends FastTestBase {

    @Test
    public void startShowsTheFieldWithTheProvidersHintAndAHorizontalRow() {
        final FastActivity activity = startSearch();
        // The hint is not there at once after start, so the test waits for it before comparing.
        waitFor(() -> searchField(activity).getHint() != null);
        assertEquals(activity.getString(R.string.type_name_of_app_to_open), searchField(activity).getHint().toString());
        final RecyclerView row = resultRow(activity);
        assertTrue(row.getAdapter() instanceof ListAdapter);
        assertEquals(LinearLayoutManager.HORIZONTAL, ((LinearLayoutManager) row.getLayoutManager()).getOrientation());

        // The "g " prefix selects the web shortcut, and the hint changes to match.
        searchField(activity).setText("g cats");
        waitFor(() -> activity.getString(R.string.search_on_the_web).equals(String.valueOf(searchField(activity).getHint())));
    }

    @Test
    public void typingShowsMatchingAppsWithIconsThenWebAndYouTube() {
        installMapsAndNotes();
        final FastActivity activity = startSearch();
        search(activity, "maps", List.of("Google Maps", "Maps", "Web search", "YouTube search"));
        // Tile 1 is Maps. Its icon arrives after its title, so the test waits for the
        // ColorDrawable before comparing it with the colour installMapsAndNotes gave Maps.
        waitFor(() -> shown(tiles(activity).get(1).imageView) instanceof ColorDrawable);
        assertEquals(0xFF00FF00, ((ColorDrawable) shown(tiles(activity).get(1).imageView)).getColor());

        // The empty query lists every app and no web or YouTube tile.
        search(activity, "", List.of("Google Maps", "Maps", "Notes"));

        AppList.getDisplayRightToLeft().setValue(true);
        // The right-to-left setting is checked on a newly started screen, whose layout manager is
        // reversed. The setting is reset because forgetAppData does not clear it.
        assertTrue(((LinearLayoutManager) resultRow(startSearch()).getLayoutManager()).getReverseLayout());
        AppList.getDisplayRightToLeft().setValue(false);
    }

    @Test
    public void comingBackToTheScreenReloadsTheInstalledApps() {
        installMapsAndNotes();
        final ActivityController<FastActivity> controller = Robolectric.buildActivity(FastActivity.class).setup();
        search(controller.get(), "", List.of("Google Maps", "Maps", "Notes"));
        controller.pause();
        // Notes is removed while the screen is paused, so it disappears only if resume reloads the
        // installed apps.
        shadowOf(packageManager()).removePackage("com.example.notes");
        controller.resume();
        waitForTitles(controller.get(), List.of("Google Maps", "Maps"));
    }

    @Test
    public void tappingATileLaunchesTheAppAndRecordsTheOpen() {
        installMapsAndNotes();
        // Automatic opening is turned on for the single-match launch at the end of this test.
        AppList.getAutomaticallyOpen().setValue(true);
        final FastActivity activity = startSearch();
        search(activity, "maps", List.of("Google Maps", "Maps", "Web search", "YouTube search"));
        // Tile 1 is Maps, which comes after the "Google Maps" label in name order.
        tiles(activity).get(1).performClick();
        assertEquals("com.example.maps", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
        final LocalAppData maps = LocalAppData.FACTORY.getOrCreate("com.example.maps");
        waitFor(() -> Long.valueOf(1).equals(LocalAppData.getOpenCount(maps).getValue()) && LocalAppData.getLastOpen(maps).getValue() != null);
        // opened most recently, so it now comes first
        waitForTitles(activity, List.of("Maps", "Google Maps", "Web search", "YouTube search"));

        // GO launches the first result
        searchField(activity).onEditorAction(EditorInfo.IME_ACTION_GO);
        // Tapping moved Maps to first, so GO now launches Maps too.
        assertEquals("com.example.maps", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());

        // a definitive query that finds one app opens it on its own
        search(activity, "note", List.of("Notes", "Web search", "YouTube search"));
        // The automatic open happens after the titles appear. peek waits without taking the
        // intent, leaving it for getNextStartedActivity.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("com.example.notes", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void webAndYouTubePrefixesLaunchTheirSearches() {
        final FastActivity activity = startSearch();
        // A prefix shows only that shortcut's tile, with no app results.
        search(activity, "g cats", List.of("Web search"));
        tiles(activity).get(0).performClick();
        final Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_WEB_SEARCH, web.getAction());
        assertEquals("cats", web.getStringExtra(SearchManager.QUERY));

        search(activity, "y cats", List.of("YouTube search"));
        tiles(activity).get(0).performClick();
        final Intent youtube = shadowOf(activity).getNextStartedActivity();
        // With activity checks off, the action sends ACTION_SEARCH straight to the YouTube
        // package, unlike the browser fallback in AppDataTest.
        assertEquals(Intent.ACTION_SEARCH, youtube.getAction());
        assertEquals("com.google.android.youtube", youtube.getPackage());
        assertEquals("cats", youtube.getStringExtra(SearchManager.QUERY));
    }

    /** A contacts provider with Ann (who has a photo), Joanne and Bob. */
    public static final class FakeContacts extends ContentProvider {
        /**
         * Set by the test before the provider is queried; openFile serves this one file for any
         * URI.
         */
        static File photo;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Each row is added in the projection's order, so the caller's projection must list
            // the contact id, lookup key, display name and photo URI, in that order.
            final MatrixCursor cursor = new MatrixCursor(projection);
            // The first selection argument has its % signs removed and is lowercased. A row
            // matches when its name contains the rest, so "ann" matches "Ann Lee" and "Joanne" but
            // not "Bob".
            final String needle = args[0].replace("%", "").toLowerCase();
            final Object[][] rows = {{1L, "ann-key", "Ann Lee", "content://com.android.contacts/contacts/1/photo"},
                    {2L, "joanne-key", "Joanne", null}, {3L, "bob-key", "Bob", null}};
            for (Object[] row : rows) if (((String) row[2]).toLowerCase().contains(needle)) cursor.addRow(row);
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            return ParcelFileDescriptor.open(photo, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void contactsShortcutAsksForThePermissionAndShowsMatchingContacts() throws IOException {
        // The photo is a real image copied from an app drawable, so Ann's photo decodes to a
        // bitmap.
        FakeContacts.photo = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(FakeContacts.photo);
             java.io.InputStream png = RuntimeEnvironment.getApplication().getResources().openRawResource(R.drawable.ic_public_white_96dp)) {
            png.transferTo(out);
        }
        // Registers FakeContacts under the contacts authority, so the app's contact queries reach
        // it.
        Robolectric.setupContentProvider(FakeContacts.class, ContactsContract.AUTHORITY);
        ContactSearch.getEnabledSetting().setValue(true);
        final FastActivity activity = startSearch();

        // The row already shows both contacts containing "ann" when the permission request is
        // checked.
        search(activity, "c ann", List.of("Ann Lee", "Joanne"));
        final ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.READ_CONTACTS}, request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Boolean.TRUE, ContactSearch.getEnabledSetting().getValue());

        // Ann's tile gets a bitmap from her photo. Joanne has no photo URI and gets the person
        // drawable instead.
        waitFor(() -> shown(tiles(activity).get(0).imageView) instanceof BitmapDrawable);
        assertEquals(R.drawable.ic_person_white_96dp, shadowOf(shown(tiles(activity).get(1).imageView)).getCreatedFromResId());

        tiles(activity).get(0).performClick();
        final Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // Tapping opens the contact through its lookup URI, built from id 1 and the key "ann-key".
        assertEquals(ContactsContract.Contacts.getLookupUri(1L, "ann-key"), open.getData());
    }

    private static AlertDialog longPress(ResultItemView tile) {
        // The menu that the long press opens is the latest dialog.
        tile.performLongClick();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void longPressHidesRenamesAndReordersAnApp() {
        installMapsAndNotes();
        // Automatic opening is set off explicitly, because
        // tappingATileLaunchesTheAppAndRecordsTheOpen turns it on and forgetAppData does not reset
        // it.
        AppList.getAutomaticallyOpen().setValue(false);
        final FastActivity activity = startSearch();
        search(activity, "", List.of("Google Maps", "Maps", "Notes"));

        // Rename: the restore button shows only while a name is set
        longPress(tiles(activity).get(2)).getListView().performItemClick(null, 1, 1);
        // Menu rows as used here: 0 hides, 1 renames and 2 changes priority. The first rename is
        // for Notes, tile 2, which has no alternative name yet, so restore must be hidden.
        final AlertDialog firstRename = (AlertDialog) ShadowDialog.getLatestDialog();
        waitFor(() -> firstRename.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility() == View.GONE);
        AlertDialog rename = firstRename;
        // The surrounding spaces are trimmed, and the shown name takes part in sorting, so "Atlas"
        // moves ahead of the "Google Maps" label.
        find(rename.getWindow().getDecorView(), BindableEditText.class).setText("  Atlas ");
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForTitles(activity, List.of("Atlas", "Google Maps", "Maps"));

        longPress(tiles(activity).get(0)).getListView().performItemClick(null, 1, 1);
        rename = (AlertDialog) ShadowDialog.getLatestDialog();
        final Button restore = rename.getButton(AlertDialog.BUTTON_NEGATIVE);
        // Now a name is set, so restore shows; pressing it brings back "Notes" and the plain name
        // order.
        waitFor(() -> restore.getVisibility() == View.VISIBLE);
        restore.performClick();
        waitForTitles(activity, List.of("Google Maps", "Maps", "Notes"));

        // Change priority: "Very high" puts Notes first, "Low" puts it last
        longPress(tiles(activity).get(2)).getListView().performItemClick(null, 2, 2);
        AlertDialog priority = (AlertDialog) ShadowDialog.getLatestDialog();
        // The priority list has four levels; the first row and the last row are used below.
        assertEquals(4, priority.getListView().getCount());
        priority.getListView().performItemClick(null, 0, 0);
        waitForTitles(activity, List.of("Notes", "Google Maps", "Maps"));
        longPress(tiles(activity).get(0)).getListView().performItemClick(null, 2, 2);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 3, 3);
        // After Notes moved to tile 0, the last level puts it behind the apps that have no
        // priority set.
        waitForTitles(activity, List.of("Google Maps", "Maps", "Notes"));

        // Hide: the app leaves the results
        longPress(tiles(activity).get(0)).getListView().performItemClick(null, 0, 0);
        // Tile 0 is the "Google Maps" app, which leaves the results.
        waitForTitles(activity, List.of("Maps", "Notes"));
        assertNotNull(LocalAppData.FACTORY.getOrCreate("com.example.gmaps"));
        // The hidden app keeps its settings object, with the hide flag stored as TRUE.
        assertEquals(Boolean.TRUE, LocalAppData.getHide(LocalAppData.FACTORY.getOrCreate("com.example.gmaps")).getValue());
    }
}
