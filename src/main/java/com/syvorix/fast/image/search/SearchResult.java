/*
 * Immutable value that pairs a query with its actions and the shortcut state, compared and hashed
 * over all three fields.
 */
package com.syvorix.fast.image.search;

import com.syvorix.fast.search.action.SearchAction;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class SearchResult {
	public final String query;
	public final List<SearchAction> actions;
	public final ShortcutInfo shortcutInfo;

	@SuppressWarnings("unchecked")
	public SearchResult(String query, List<? extends SearchAction> actions, ShortcutInfo shortcutInfo) {
		Intrinsics.checkParameterIsNotNull(query, "query");
		Intrinsics.checkParameterIsNotNull(actions, "actions");
		Intrinsics.checkParameterIsNotNull(shortcutInfo, "shortcutInfo");
		this.query = query;
		// Stores the caller's list itself, so later changes to that list show through. The
		// unchecked cast only relaxes the wildcard element type.
		this.actions = (List<SearchAction>) actions;
		this.shortcutInfo = shortcutInfo;
	}

	@Override
	public final boolean equals(Object o) {
		if (this != o) {
			if (o instanceof SearchResult) {
				SearchResult other = (SearchResult) o;
				if (Intrinsics.areEqual(query, other.query) && Intrinsics.areEqual(actions, other.actions) && Intrinsics.areEqual(shortcutInfo, other.shortcutInfo)) {
					return true;
				}
			}
			return false;
		}
		return true;
	}

	@Override
	public final int hashCode() {
		String query = this.query;
		// The null branches never fire, since the constructor rejects nulls. The hash is
		// ((hash(query) * 31) + hash(actions)) * 31 + hash(shortcutInfo); for hashes 1, 2 and 3
		// this gives ((31 + 2) * 31) + 3 = 1026.
		int result = (query != null ? query.hashCode() : 0) * 31;
		List<SearchAction> actions = this.actions;
		result = (result + (actions != null ? actions.hashCode() : 0)) * 31;
		ShortcutInfo shortcutInfo = this.shortcutInfo;
		return result + (shortcutInfo != null ? shortcutInfo.hashCode() : 0);
	}

	@Override
	public final String toString() {
		return "SearchResult(query=" + query + ", actions=" + actions + ", shortcutInfo=" + shortcutInfo + ")";
	}
}
