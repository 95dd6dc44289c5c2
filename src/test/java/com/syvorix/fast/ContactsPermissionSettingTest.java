/*
 * Drives the contacts-shortcut preference page through a full permission round trip. Checking the
 * switch stores the setting at once and shows a rationale dialog, because the shadow package
 * manager is told a rationale should be shown. Only the dialog's positive button requests
 * READ_CONTACTS. A denial is then fed back through onRequestPermissionsResult, and the setting and
 * stored preference must turn off with a toast; the flow repeats on a fresh page with a grant.
 * SettingsTest supplies the helpers that open the page and return the fragment it shows.
 */
package com.syvorix.fast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;

import androidx.appcompat.app.AlertDialog;

import com.syvorix.fast.image.search.ContactSearch;
import com.syvorix.fast.preferences.ContactsSearchShortcutPreferenceFragment;
import com.syvorix.fast.preferences.SettingsActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 9: enabling the contacts shortcut asks for the permission. Alone in its class, so its
 * process reads the preferences of this test's application.
 */
public class ContactsPermissionSettingTest extends FastTestBase {

    @Test
    public void enablingAsksWithARationaleADenialSwitchesTheShortcutOffAndAGrantKeepsItOn() {
        shadowOf(packageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS, true);
        final ActivityController<SettingsActivity> controller = SettingsTest.settingsOn(ContactsSearchShortcutPreferenceFragment.class);
        final PreferenceFragment page = SettingsTest.shown(controller.get());
        final Activity settings = page.getActivity();
        final SwitchPreference enabled = (SwitchPreference) page.findPreference("contacts_search_shortcut.enabled");

        enabled.setChecked(true);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(Boolean.TRUE, ContactSearch.getEnabledSetting().getValue());
        // Nothing has been requested yet, because the permission is asked only after the rationale
        // is confirmed.
        assertNull(shadowOf(settings).getLastRequestedPermission());

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(settings).getLastRequestedPermission() != null);
        final ShadowActivity.PermissionsRequest request = shadowOf(settings).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.READ_CONTACTS}, request.requestedPermissions);

        settings.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(Boolean.FALSE, ContactSearch.getEnabledSetting().getValue());
        // Reading with a default of true shows that false was actually written to the default
        // preferences, not merely absent.
        assertEquals(false, PreferenceManager.getDefaultSharedPreferences(settings).getBoolean(enabled.getKey(), true));
        assertEquals(settings.getString(R.string.contact_permission_denied), ShadowToast.getTextOfLatestToast());

        // asked again on a new page, a grant keeps the shortcut on
        final AlertDialog first = (AlertDialog) ShadowDialog.getLatestDialog();
        // The first dialog is kept so the wait below can tell a new dialog from it, since
        // ShadowDialog keeps reporting it as the latest. The first page is destroyed before the
        // second opens, so the next request comes from the new activity.
        controller.pause().stop().destroy();
        final PreferenceFragment next = SettingsTest.openSettings(ContactsSearchShortcutPreferenceFragment.class);
        ((SwitchPreference) next.findPreference("contacts_search_shortcut.enabled")).setChecked(true);
        // Checking the switch on the new page must bring up a fresh rationale dialog, even though
        // the first request was denied.
        waitFor(() -> ShadowDialog.getLatestDialog() != first);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(next.getActivity()).getLastRequestedPermission() != null);
        final ShadowActivity.PermissionsRequest granted = shadowOf(next.getActivity()).getLastRequestedPermission();
        next.getActivity().onRequestPermissionsResult(granted.requestCode, granted.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // A grant leaves the setting on, unlike the denial above, which switched it off.
        assertEquals(Boolean.TRUE, ContactSearch.getEnabledSetting().getValue());
    }
}
