/*
 * A boolean preference written with putBoolean whose reads also accept a string value. A string
 * "true" or "false" in any case maps to that boolean, and a blank string gives null. Any other
 * string rethrows the ClassCastException, so the base class falls back to its default.
 */
package com.syvorix.android.preference.typed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class BooleanSharedPreference extends TypedSharedPreference<Boolean> {

	public BooleanSharedPreference(@NonNull Context context, @NonNull String key, @Nullable Boolean defaultValue) {
		super(context, key, defaultValue);
	}

	public BooleanSharedPreference(@NonNull SharedPreferences preferences, @NonNull String key, @Nullable Boolean defaultValue) {
		super(preferences, key, defaultValue);
	}

	private static Boolean readBoolean(SharedPreferences sp, @NonNull String key) {
		try {
			// The false default is never returned for a missing key, because readValue checks
			// contains first.
			return sp.getBoolean(key, false);
		} catch (ClassCastException e) {
			String s = sp.getString(key, null);
			if (s == null || s.trim().isEmpty()) return null;
			if (s.equalsIgnoreCase("true")) return true;
			else if (s.equalsIgnoreCase("false")) return false;
			else throw e;
		}
	}

	@Nullable
	@Override
	public Boolean read(@NonNull SharedPreferences sp, @NonNull String key) throws ClassCastException {
		return readBoolean(sp, key);
	}

	@Override
	public void write(@NonNull Editor editor, @NonNull String key, @NonNull Boolean value) {
		editor.putBoolean(key, value);
	}
}
