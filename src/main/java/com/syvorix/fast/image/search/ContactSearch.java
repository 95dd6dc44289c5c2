/*
 * Contact search provider. search requests contacts permission through the activity, then maps
 * each query to ContactsQuery, which reads the matching contacts with queryContacts. The enabled
 * flag and prefix are two shared preferences held in static fields, so every instance and the
 * static getters expose the same objects. Only the hint is built per instance.
 */
package com.syvorix.fast.image.search;

import android.database.Cursor;
import android.provider.ContactsContract;

import com.syvorix.android.util.AppStrings;
import com.syvorix.android.permission.PermissionUtils;
import com.syvorix.android.application.BaseApplication;
import com.syvorix.android.preference.typed.BooleanSharedPreference;
import com.syvorix.android.preference.typed.StringSharedPreference;
import com.syvorix.fast.R;
import com.syvorix.fast.app.ContactPermissions;
import com.syvorix.fast.search.action.SearchAction;
import com.syvorix.attribute.Attribute;
import com.syvorix.attribute.impl.AttributesKt;
import com.syvorix.observable.api.ReadableValue;

import java.util.List;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ContactSearch implements SearchProvider {
	public static final ContactsShortcutInstance Companion = new ContactsShortcutInstance((byte) 0);

	/**
	 * Both preferences use fixed keys and default to disabled and to the prefix "c". Changing a
	 * key leaves any value saved under the old key unread.
	 */
	private static final BooleanSharedPreference contactsShortcutEnabledSetting = new BooleanSharedPreference(BaseApplication.getInstance(), "contacts_search_shortcut.enabled", Boolean.FALSE);
	private static final StringSharedPreference contactsShortcutPrefixSetting = new StringSharedPreference(BaseApplication.getInstance(), "contacts_search_shortcut.prefix", "c");

	private final PermissionUtils.ActivityUtilsReady activity;
	private final BooleanSharedPreference enabledSetting;
	private final StringSharedPreference prefixSetting;
	private final ReadableValue<String> hint;

	public static final class ContactsShortcutInstance {
		private ContactsShortcutInstance() {
		}

		public ContactsShortcutInstance(byte marker) {
			this();
		}
	}

	@Nullable
	public static final Cursor queryContacts(String query) {
		BaseApplication application = BaseApplication.getInstance();
		Intrinsics.checkExpressionValueIsNotNull(application, "BaseApplication.getInstance()");
		// Matches display names that contain the query anywhere: query "an" becomes the argument
		// "%an%", and an empty query gives "%%", which matches every row with a display name. The
		// query is passed as a bound argument, not spliced into the selection. ContactsQuery reads
		// these columns by index 0 to 3 in this order, so the two must change together. The result
		// may be null.
		return application.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, new String[]{
				ContactsContract.Contacts._ID,
				ContactsContract.Contacts.LOOKUP_KEY,
				ContactsContract.Contacts.DISPLAY_NAME,
				ContactsContract.Contacts.PHOTO_THUMBNAIL_URI
		}, ContactsContract.Contacts.DISPLAY_NAME + " LIKE ?", new String[]{"%" + query + "%"}, null);
	}

	public ContactSearch(@NotNull PermissionUtils.ActivityUtilsReady activity) {
		Intrinsics.checkParameterIsNotNull(activity, "activity");
		this.activity = activity;
		this.enabledSetting = contactsShortcutEnabledSetting;
		this.prefixSetting = contactsShortcutPrefixSetting;
		this.hint = AttributesKt.toObservable(AppStrings.getString(R.string.search_on_contacts));
	}

	@NotNull
	public static final BooleanSharedPreference getEnabledSetting() {
		return contactsShortcutEnabledSetting;
	}

	@NotNull
	public static final StringSharedPreference getPrefixSetting() {
		return contactsShortcutPrefixSetting;
	}

	@NotNull
	@Override
	public Attribute<Pair<String, List<SearchAction>>> search(@NotNull Attribute<String> query) {
		Intrinsics.checkParameterIsNotNull(query, "query");
		// The permission request runs on every call to search, before the query attribute is
		// built. The contacts lookup itself happens only when ContactsQuery's supplier is invoked.
		ContactPermissions.requestContactsPermission(activity);
		Attribute then = query.flatMap(new ContactsQuery(this));
		Intrinsics.checkExpressionValueIsNotNull(then, "query.then { q ->\n      \u2026)\n            }\n        }");
		return then;
	}

	@NotNull
	@Override
	public ReadableValue<Boolean> isEnabled() {
		return enabledSetting;
	}

	@NotNull
	@Override
	public ReadableValue<String> getPrefix() {
		return prefixSetting;
	}

	@NotNull
	@Override
	public ReadableValue<String> getHint() {
		return hint;
	}
}
