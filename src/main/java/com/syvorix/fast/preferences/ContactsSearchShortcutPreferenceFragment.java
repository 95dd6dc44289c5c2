/*
 * Settings screen for the contact search shortcut, built on the shared shortcut settings fragment
 * with the contact prefix preference and layout. From onCreate until onDestroy it listens to the
 * contact shortcut's enabled setting. Whenever that setting changes and is now on, it asks the
 * hosting activity for the contacts permission, so turning the shortcut on prompts for access at
 * once.
 */
package com.syvorix.fast.preferences;

import kotlin.jvm.internal.Intrinsics;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;

import com.syvorix.android.permission.PermissionUtils;
import com.syvorix.fast.R;
import com.syvorix.fast.app.ContactPermissions;
import com.syvorix.fast.image.search.ContactSearch;
import com.syvorix.observable.ValueListener;
import com.syvorix.observable.api.ReadableValue;

import java.util.HashMap;

/**
 * The [SearchShortcutPreferenceFragment] specialized for the contact shortcut.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public final class ContactsSearchShortcutPreferenceFragment extends SearchShortcutPreferenceFragment implements ValueListener<Object> {
    /**
     * Only ever cleared, via clearCache.
     */
    private HashMap viewCache;

    @Override
    public final void clearCache() {
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    public ContactsSearchShortcutPreferenceFragment() {
        // Supplies the contact prefix preference, its key, the screen layout and the summary text
        // to the base fragment.
        super(ContactSearch.getPrefixSetting(), "contacts_search_shortcut.prefix",
                R.xml.contacts_search_chortcut_preferences, R.string.contacts_search_shortcut_prefix_summary);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener is removed in onDestroy, so the fragment receives changes only while
        // created.
        ContactSearch.getEnabledSetting().getObservers().addListener(this);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        ContactSearch.getEnabledSetting().getObservers().removeListener(this);
    }

    @Override
    public final void onDataChanged(ReadableValue<?> source, Object oldValue, Object newValue, boolean forced) {
        // Reads the current setting instead of newValue; switching off does nothing.
        Boolean enabled = (Boolean) ContactSearch.getEnabledSetting().getValue();
        Intrinsics.checkExpressionValueIsNotNull(enabled, "ContactsShortcut.ENABLED.value");
        if (enabled.booleanValue()) {
            Activity activity = getActivity();
            if (activity != null) {
                // Requires the host activity to implement PermissionUtils.ActivityUtilsReady,
                // otherwise the cast throws.
                ContactPermissions.requestContactsPermission((PermissionUtils.ActivityUtilsReady) activity);
            }
        }
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        clearCache();
    }
}
