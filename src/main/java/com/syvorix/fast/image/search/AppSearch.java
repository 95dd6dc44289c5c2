/*
 * Supplies the app-launch search through one shared provider. Its search hands each query string
 * to AppsQuery, which yields a pair of that query and its matching actions. The enabled flag,
 * prefix and hint are fixed observable values created once, when the class loads.
 */
package com.syvorix.fast.image.search;

import com.syvorix.android.util.AppStrings;
import com.syvorix.fast.R;
import com.syvorix.fast.search.action.SearchAction;
import com.syvorix.attribute.Attribute;
import com.syvorix.attribute.impl.AttributesKt;
import com.syvorix.observable.api.ReadableValue;

import java.util.List;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class AppSearch implements SearchProvider {

	@NotNull
	public static final AppSearch INSTANCE = new AppSearch();

	@NotNull
	private static final ReadableValue<Boolean> enabledSetting = AttributesKt.toObservable(Boolean.TRUE);

	@NotNull
	private static final ReadableValue<String> prefixSetting = AttributesKt.toObservable("");

	/**
	 * The hint text is looked up from a string resource once, at class initialization, and every
	 * call to getHint reuses it.
	 */
	@NotNull
	private static final ReadableValue<String> hintSetting = AttributesKt.toObservable(AppStrings.getString(R.string.type_name_of_app_to_open));

	private AppSearch() {
	}

	@NotNull
	@Override
	public Attribute<Pair<String, List<SearchAction>>> search(@NotNull Attribute<String> query) {
		Intrinsics.checkParameterIsNotNull(query, "query");
		// flatMap hands each query value to AppsQuery, and the attribute AppsQuery returns
		// supplies the result for that query.
		Attribute then = query.flatMap(AppsQuery.INSTANCE);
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
		return hintSetting;
	}
}
