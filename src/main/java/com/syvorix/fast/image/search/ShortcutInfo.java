/*
 * Value that describes the active shortcut: a provider, its prefix string and the isDefinitive
 * flag, with equality and hashing over all three.
 */
package com.syvorix.fast.image.search;

import kotlin.jvm.internal.Intrinsics;

public final class ShortcutInfo {
	public final SearchProvider activeShortcut;
	final String activeShortcutPrefix;
	public final boolean isDefinitive;

	public ShortcutInfo(SearchProvider activeShortcut, String activeShortcutPrefix, boolean isDefinitive) {
		Intrinsics.checkParameterIsNotNull(activeShortcut, "activeShortcut");
		Intrinsics.checkParameterIsNotNull(activeShortcutPrefix, "activeShortcutPrefix");
		this.activeShortcut = activeShortcut;
		this.activeShortcutPrefix = activeShortcutPrefix;
		this.isDefinitive = isDefinitive;
	}

	@Override
	public final boolean equals(Object o) {
		if (this != o) {
			if (o instanceof ShortcutInfo) {
				ShortcutInfo other = (ShortcutInfo) o;
				// AppSearch and ContactSearch define no equals, so for them two infos match only
				// when they hold the same provider instance. The prefix is compared by string
				// content.
				if (Intrinsics.areEqual(activeShortcut, other.activeShortcut) && Intrinsics.areEqual(activeShortcutPrefix, other.activeShortcutPrefix) && isDefinitive == other.isDefinitive) {
					return true;
				}
			}
			return false;
		}
		return true;
	}

	@Override
	public final int hashCode() {
		SearchProvider activeShortcut = this.activeShortcut;
		int result = (activeShortcut != null ? activeShortcut.hashCode() : 0) * 31;
		String activeShortcutPrefix = this.activeShortcutPrefix;
		result = (result + (activeShortcutPrefix != null ? activeShortcutPrefix.hashCode() : 0)) * 31;
		// The flag adds 1 when true and 0 when false, so two infos that differ only in it have
		// hashes one apart.
		return result + (isDefinitive ? 1 : 0);
	}

	@Override
	public final String toString() {
		return "ShortcutInfo(activeShortcut=" + activeShortcut + ", activeShortcutPrefix=" + activeShortcutPrefix + ", isDefinitive=" + isDefinitive + ")";
	}
}
