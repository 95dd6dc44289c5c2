/*
 * Provides a search shortcut that maps each query to a single YouTube search action, paired with
 * the query text. The enabled flag and trigger prefix live in shared preferences, and the hint is
 * a localized string resolved once. All three are exposed as observable values, with the prefix
 * also reachable statically for settings screens. Mapping is done by a stateless nested function
 * object shared through a singleton, so each search call only wraps the caller's query attribute.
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
import com.syvorix.fast.search.action.YoutubeSearchAction;
import com.syvorix.attribute.Attribute;
import com.syvorix.attribute.impl.AttributesKt;
import com.syvorix.observable.api.ReadableValue;
import com.syvorix.util.function.Function;

import java.util.List;

/**
 * Shortcut that initiates a YouTube search.
 */
public final class YoutubeSearchShortcut implements SearchProvider {
    /**
     * Sole instance, since the constructor is private.
     */
    public static final YoutubeSearchShortcut INSTANCE = new YoutubeSearchShortcut();

    /**
     * Enabled by default until the key is written; like the other static fields, it needs the
     * application instance when the class loads.
     */
    private static final BooleanSharedPreference enabledPreference = new BooleanSharedPreference(BaseApplication.getInstance(),
            "youtube_search_shortcut.enabled", true);
    /**
     * Prefix defaults to "y", with its own key so it can differ from the web shortcut's "g".
     */
    private static final StringSharedPreference prefixPreference = new StringSharedPreference(BaseApplication.getInstance(),
            "youtube_search_shortcut.prefix", "y");
    private static final ReadableValue<String> hint = AttributesKt.toObservable(AppStrings.getString(R.string.search_on_youtube));

    private YoutubeSearchShortcut() {}

    /**
     * Returns the [StringSharedPreference] to get the preference to store the prefix.
     */
    public static StringSharedPreference getPrefixSetting() {
        return prefixPreference;
    }

    @Override
    public final Attribute<Pair<String, List<SearchAction>>> search(final Attribute<String> query) {
        Intrinsics.checkParameterIsNotNull(query, "query");
        // The mapper holds no state, so one shared instance serves every search call.
        Attribute transform = query.map(YoutubeQueryMapper.INSTANCE);
        Intrinsics.checkExpressionValueIsNotNull(transform, "query.transform { q ->\n \u2026earchAction(q))\n        }");
        return transform;
    }

    @Override
    public final ReadableValue isEnabled() {
        return enabledPreference;
    }

    @Override
    public final ReadableValue getPrefix() {
        return prefixPreference;
    }

    @Override
    public final ReadableValue<String> getHint() {
        return hint;
    }

    /**
     * Converts one query string into a pair of that query and a one-element action list.
     */
    static final class YoutubeQueryMapper<T, R> implements Function {
        public static final YoutubeQueryMapper INSTANCE = new YoutubeQueryMapper<>();

        YoutubeQueryMapper() {
        }

        @Override
        public final Object apply(Object o) {
            String q = (String) o;
            // Throws if the query value is null.
            Intrinsics.checkExpressionValueIsNotNull(q, "q");
            // For "cats" this yields Pair("cats", [YoutubeSearchAction("cats")]).
            return TuplesKt.to(q, CollectionsKt.listOf(new YoutubeSearchAction(q)));
        }
    }
}
