/*
 * A long preference written with putLong whose reads also accept a value saved as a string, parsed
 * with Long.parseLong; a blank string gives null.
 */
package com.syvorix.android.preference.typed;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class LongSharedPreference extends TypedSharedPreference<Long> {

	public LongSharedPreference(@NonNull SharedPreferences preferences, @NonNull String key, @Nullable Long defaultValue) {
		super(preferences, key, defaultValue);
	}

	private static Long readLong(@NonNull SharedPreferences sp, @NonNull String key) {
		try {
			return sp.getLong(key, 0);
		} catch (ClassCastException e) {
			String s = sp.getString(key, null);
			if (s == null || s.trim().isEmpty()) return null;
			try {
				return Long.parseLong(s);
			} catch (NumberFormatException ignored) {
			}
			// An unparsable string such as "12a" rethrows the original ClassCastException, which
			// readValue turns into the default value.
			throw e;
		}
	}

	@Nullable
	@Override
	public Long read(@NonNull SharedPreferences sp, @NonNull String key) throws ClassCastException {
		return readLong(sp, key);
	}

	@Override
	public void write(@NonNull Editor editor, @NonNull String key, @NonNull Long value) {
		editor.putLong(key, value);
	}
}
