/*
 * Contract shared by the search sources: search maps a query attribute to (query, actions) pairs,
 * and each source exposes observable enabled, prefix and hint values.
 */
package com.syvorix.fast.image.search;

import com.syvorix.fast.search.action.SearchAction;
import com.syvorix.attribute.Attribute;
import com.syvorix.observable.api.ReadableValue;

import java.util.List;

import kotlin.Pair;

import org.jetbrains.annotations.NotNull;

public interface SearchProvider {

	@NotNull
	Attribute<Pair<String, List<SearchAction>>> search(@NotNull Attribute<String> query);

	@NotNull
	ReadableValue<Boolean> isEnabled();

	@NotNull
	ReadableValue<String> getPrefix();

	@NotNull
	ReadableValue<String> getHint();
}
