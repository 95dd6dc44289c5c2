/*
 * Holds the video search title, resolved from a string resource once at class initialization and
 * shared as one constant attribute by every YoutubeSearchAction.
 */
package com.syvorix.fast.search.action;

import com.syvorix.android.util.AppStrings;
import com.syvorix.fast.R;
import com.syvorix.attribute.Attribute;
import com.syvorix.attribute.impl.AttributesKt;

import org.jetbrains.annotations.NotNull;

public final class YoutubeSearchLabel {

	@NotNull
	private static final Attribute<String> label = AttributesKt.toConstantAttribute(AppStrings.getString(R.string.youtube_search));

	@NotNull
	public static final Attribute getLabel() {
		return label;
	}
}
