/*
 * A string preference in the context's default shared preferences, read with getString and written
 * with putString.
 */
package com.syvorix.android.preference.typed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class StringSharedPreference extends TypedSharedPreference<String> {
	public StringSharedPreference(@NonNull Context context, @NonNull String key, @Nullable String defaultValue) {
		super(context, key, defaultValue);
	}

	@Nullable
	@Override
	public String read(@NonNull SharedPreferences sp, @NonNull String key) throws ClassCastException {
		// A value stored as another type makes getString throw ClassCastException, which the base
		// class turns into the default.
		return sp.getString(key, null);
	}

	@Override
	public void write(@NonNull Editor editor, @NonNull String key, @NonNull String value) {
		editor.putString(key, value);
	}
}
