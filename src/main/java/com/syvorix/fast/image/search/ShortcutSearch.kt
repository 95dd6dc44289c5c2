/*
 * Routes a search query to one of a set of search providers chosen by prefix. Enabled providers
 * are paired with their prefixes and ordered longest prefix first. The query, with null read as
 * empty, is matched against that list to pick the active provider. Info runs that provider's
 * search on the query with its prefix removed and tags each result with the chosen shortcut. All
 * inputs and outputs are attributes combined together, not plain values.
 */
package com.syvorix.fast.image.search

import com.syvorix.attribute.Attribute
import com.syvorix.attribute.impl.AttributeMapper
import com.syvorix.attribute.impl.AttributesKt
import com.syvorix.attribute.impl.collect.AttributeCombiners
import com.syvorix.b.a.a.combine.ObservableCombiner
import com.syvorix.util.Function4
import com.syvorix.util.function.BiFunction
import com.syvorix.util.function.Function
import java.util.NoSuchElementException

class ShortcutSearch(private val shortcuts: Attribute<Set<SearchProvider>>,
					 private val query: Attribute<String?>) {

	/**
	 * The two mappers turn each provider's prefix and enabled flag into attributes; ShortcutSorter
	 * receives functions that look those values up per provider.
	 */
	private val matchedShortcuts = AttributeCombiners.combine(shortcuts, PrefixMapper, EnabledMapper, ShortcutSorter)

	/**
	 * Null becomes an empty string, so neither the finder nor the prefix stripping ever sees null.
	 */
	private val normalizedQuery = query.map(EmptyIfNullMapper)
	val selection = ObservableCombiner.combine(normalizedQuery, matchedShortcuts, ActiveShortcutFinder)

	val info = selection.flatMap(object : AttributeMapper<ShortcutInfo, SearchResult> {
		override fun apply(shortcutInfo: ShortcutInfo): Attribute<SearchResult> {
			// Example: active prefix "w" and query "w cats" give " cats" after removePrefix and
			// "cats" after trim; with an empty prefix the query is only trimmed.
			val strippedQuery = normalizedQuery.map { it.removePrefix(shortcutInfo.activeShortcutPrefix).trim() }
			return shortcutInfo.activeShortcut.search(strippedQuery).map { SearchResult(it.first, it.second, shortcutInfo) }
		}
	})

	private object EmptyIfNullMapper : Function<String?, String> {
		override fun apply(query: String?): String {
			return query ?: ""
		}

	}

	private object PrefixMapper : Function<SearchProvider, Attribute<String>> {
		override fun apply(provider: SearchProvider): Attribute<String> {
			return AttributesKt.toAttribute(provider.prefix)
		}
	}

	private object EnabledMapper : Function<SearchProvider, Attribute<Boolean>> {
		override fun apply(provider: SearchProvider): Attribute<Boolean> {
			return AttributesKt.toAttribute(provider.isEnabled)
		}
	}

	private object ShortcutSorter : Function4<Set<SearchProvider>, Function<SearchProvider, Any>, Function<SearchProvider, Any>, List<Pair<SearchProvider, Any>>> {
		override fun apply(shortcuts: Set<SearchProvider>, prefixHolder: Function<SearchProvider, Any>, enabledHolder: Function<SearchProvider, Any>): List<Pair<SearchProvider, Any>> {
			// Example: enabled prefixes "", "w" and "wiki" sort as "wiki", "w", "", so the longest
			// matching prefix wins and the empty prefix comes last.
			return shortcuts.filter { enabledHolder.apply(it) as Boolean }
					.map { Pair(it, prefixHolder.apply(it) as Any) }
					.sortedWith(Comparator { first, second -> (second.second as String).length.compareTo((first.second as String).length) })
		}
	}

	private object ActiveShortcutFinder : BiFunction<String, List<Pair<SearchProvider, Any>>, ShortcutInfo> {
		override fun apply(query: String, shortcuts: List<Pair<SearchProvider, Any>>): ShortcutInfo {
			for (s in shortcuts) {
				// A prefix must be followed by a space: "w" matches "w cats" but not "wiki" or a
				// bare "w". An empty prefix matches any query, so it acts as the fallback.
				if ("" == (s.second as String) || query.startsWith(s.second as String + " ")) {
					// The last argument is true only when no prefix starts with the whole query;
					// query "wi" against prefix "wiki" gives false.
					return ShortcutInfo(s.first, s.second as String, shortcuts.none { (it.second as String).startsWith(query) })
				}
			}
			// Reached when no provider has an empty prefix and no prefix followed by a space
			// starts the query, including when the list is empty.
			throw NoSuchElementException("Collection contains no element matching the predicate.")
		}

	}
}
