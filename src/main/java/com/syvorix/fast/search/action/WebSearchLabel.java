/*
 * Holds the web search title, resolved from a string resource once when the class initializes and
 * returned as the same constant attribute on every call.
 */
package com.syvorix.fast.search.action;

import com.syvorix.android.util.AppStrings;
import com.syvorix.fast.R;
import com.syvorix.attribute.Attribute;
import com.syvorix.attribute.impl.AttributesKt;

import org.jetbrains.annotations.NotNull;

public final class WebSearchLabel {

	@NotNull
	private static final Attribute<String> label = AttributesKt.toConstantAttribute(AppStrings.getString(R.string.web_search));

	@NotNull
	public static final Attribute getLabel() {
		return label;
	}
}
