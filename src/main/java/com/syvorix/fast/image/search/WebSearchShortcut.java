/*
 * Provides a search shortcut that turns each query into exactly one web search action, paired with
 * the query text it came from. Whether the shortcut is enabled and which prefix triggers it are
 * kept in shared preferences and handed out as observable values. Settings screens can also reach
 * the prefix preference through a static accessor. The hint is a localized string resolved once
 * and exposed as an observable. One shared instance serves all callers, and search derives a new
 * attribute from the query attribute, so every query value yields a fresh one-element action list.
 */
package com.syvorix.fast.image.search;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import com.syvorix.android.util.AppStrings;
import com.syvorix.android.application.BaseApplication;
import com.syvorix.android.preference.typed.BooleanSharedPreference;
import com.syvorix.android.preference.typed.StringSharedPreference;
import com.syvorix.fast.R;
import com.syvorix.fast.search.action.SearchAction;
import com.syvorix.fast.search.action.WebSearchAction;
import com.syvorix.attribute.Attribute;
import com.syvorix.attribute.impl.AttributesKt;
import com.syvorix.observable.api.ReadableValue;
import com.syvorix.util.function.Function;

import java.util.List;

/**
 * Shortcut that initiates a web search.
 */
public final class WebSearchShortcut implements SearchProvider {
    /**
     * Sole instance, since the constructor is private.
     */
    public static final WebSearchShortcut INSTANCE = new WebSearchShortcut();

    /**
     * Reads as true until the key is first written; the static initializers call
     * BaseApplication.getInstance(), so the application must exist before this class loads.
     */
    private static final BooleanSharedPreference enabledPreference = new BooleanSharedPreference(BaseApplication.getInstance(),
            "web_search_shortcut.enabled", true);
    /**
     * Prefix defaults to "g" when unset, under a key separate from the other shortcuts' keys.
     */
    private static final StringSharedPreference prefixPreference = new StringSharedPreference(BaseApplication.getInstance(),
            "web_search_shortcut.prefix", "g");
    /**
     * The hint string is looked up once, at class initialization, and wrapped as an observable
     * constant.
     */
    private static final ReadableValue<String> hint = AttributesKt.toObservable(AppStrings.getString(R.string.search_on_the_web));

    private WebSearchShortcut() {}

    /**
     * Returns the [StringSharedPreference] to get the preference to store the prefix.
     */
    public static StringSharedPreference getPrefixSetting() {
        return prefixPreference;
    }

    @Override
    public final Attribute<Pair<String, List<SearchAction>>> search(final Attribute<String> query) {
        // Throws at once if query is null, before any mapping is set up.
        Intrinsics.checkParameterIsNotNull(query, "query");
        Attribute transform = query.map(new Function() {
            @Override
            public final Object apply(Object o) {
                String q = (String) o;
                // A null query value throws here instead of producing an action.
                Intrinsics.checkExpressionValueIsNotNull(q, "q");
                // For the query "cats" the result is Pair("cats", [WebSearchAction("cats")]).
                return TuplesKt.to(q, CollectionsKt.listOf(new WebSearchAction(q)));
            }
        });
        Intrinsics.checkExpressionValueIsNotNull(transform, "query.transform { q ->\n \u2026earchAction(q))\n        }");
        return transform;
    }

    @Override
    public final ReadableValue isEnabled() {
        // The raw return type exposes the boolean preference as an untyped ReadableValue.
        return enabledPreference;
    }

    @Override
    public final ReadableValue getPrefix() {
        // Returns the same preference object as getPrefixSetting, typed only as a raw
        // ReadableValue.
        return prefixPreference;
    }

    @Override
    public final ReadableValue<String> getHint() {
        return hint;
    }
}
