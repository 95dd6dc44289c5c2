/*
 * Search result for one contact. The constructor fixes the title from the display name and chooses
 * the icon and badge by whether a photo URI exists. launch opens the contact's entry through its
 * lookup URI.
 */
package com.syvorix.fast.search.action;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;

import com.syvorix.android.core.RequestGroup;
import com.syvorix.android.core.Transformation;
import com.syvorix.android.resource.DrawableKey;
import com.syvorix.android.transform.CircleTransformation;
import com.syvorix.android.transform.IgnoreTransformation;
import com.syvorix.fast.R;
import com.syvorix.fast.app.AvatarKey;
import com.syvorix.attribute.Attribute;
import com.syvorix.attribute.impl.AttributesKt;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ContactAction implements SearchAction {

	private final long contactId;

	@NotNull
	private final String lookupKey;

	@NotNull
	private final String displayName;

	@Nullable
	private final String photoUri;

	@NotNull
	private final Attribute<String> title;

	@NotNull
	private final RequestGroup icon;

	@Nullable
	private final IgnoreTransformation badge;
	private final boolean enabled;

	public ContactAction(long contactId, @NotNull String key, @NotNull String namePrimary, @Nullable String photoUri) {
		Intrinsics.checkParameterIsNotNull(key, "key");
		Intrinsics.checkParameterIsNotNull(namePrimary, "namePrimary");
		this.contactId = contactId;
		this.lookupKey = key;
		this.displayName = namePrimary;
		this.photoUri = photoUri;
		this.title = AttributesKt.toConstantAttribute(displayName);
		// With a photo URI the icon loads that avatar; without one it falls back to the bundled
		// person drawable.
		this.icon = this.photoUri != null ? new RequestGroup(new AvatarKey(this.photoUri)) : new RequestGroup(new DrawableKey(R.drawable.ic_person_white_96dp));
		// The circle badge exists only alongside a photo, so getBadge returns null for a contact
		// without one.
		this.badge = this.photoUri != null ? new IgnoreTransformation(new CircleTransformation()) : null;
		this.enabled = true;
	}

	@Nullable
	@Override
	public Transformation getBadge() {
		return badge;
	}

	@Override
	public void launch(@NotNull Context context) {
		Intrinsics.checkParameterIsNotNull(context, "context");
		// The URI combines the row id with the lookup key, both read from the same cursor row in
		// ContactsQuery. The platform can then resolve the contact by its key if the id alone no
		// longer matches.
		Uri uri = ContactsContract.Contacts.getLookupUri(contactId, lookupKey);
		context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}

	@Override
	public boolean isEnabled() {
		return enabled;
	}

	@NotNull
	@Override
	public Attribute<String> getTitle() {
		return title;
	}

	@Nullable
	@Override
	public RequestGroup getIcon() {
		return icon;
	}

	@Override
	public void prepare(Context context) {
		// Nothing to prepare, because the title and icon are fixed at construction.
		Intrinsics.checkParameterIsNotNull(context, "context");
	}
}
