/*
 * Common shape of a search result entry: a title attribute, an optional icon and badge, an enabled
 * flag, and launch and prepare, which both take a Context.
 */
package com.syvorix.fast.search.action;

import android.content.Context;

import com.syvorix.android.core.RequestGroup;
import com.syvorix.android.core.Transformation;
import com.syvorix.attribute.Attribute;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SearchAction {

	@Nullable
	Transformation getBadge();

	void launch(Context context);

	boolean isEnabled();

	@NotNull
	Attribute<? extends CharSequence> getTitle();

	@Nullable
	RequestGroup getIcon();

	void prepare(Context context);
}
