package com.syvorix.android.preference.typed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.syvorix.observable.ObservableValue;
import com.syvorix.observable.api.MutableValue;

/**
 * Mirrors one SharedPreferences key as an observable value. A null value means the key is absent.
 */
public abstract class TypedSharedPreference<T> extends ObservableValue<T> implements SharedPreferences.OnSharedPreferenceChangeListener, MutableValue<T> {
	@NonNull
	private final SharedPreferences preferences;
	@NonNull
	private final String key;
	@Nullable
	private final T defaultValue;

	public TypedSharedPreference(@NonNull Context context, @NonNull String key, @Nullable T defaultValue) {
		this(PreferenceManager.getDefaultSharedPreferences(context), key, defaultValue);
	}

	public TypedSharedPreference(@NonNull SharedPreferences preferences, @NonNull String key, @Nullable T defaultValue) {
		this.preferences = preferences;
		this.key = key;
		this.defaultValue = defaultValue;
		preferences.registerOnSharedPreferenceChangeListener(this);
		// Load the stored value without writing it back to the preferences
		super.updateValue(readValue(), true, true);
	}

	private T readValue() {
		T value;
		// A missing key, or a stored value of the wrong type, yields defaultValue. A read that
		// returns null, such as a blank string, stays null.
		if (!preferences.contains(key))
			value = defaultValue;
		else try {
			value = read(preferences, key);
		} catch (ClassCastException e) {
			value = defaultValue;
		}
		return value;
	}

	/**
	 * @param sp  the shared preference object to read data from
	 * @param key the key corresponding to the data to read
	 * @return the data read ad key in the sp.
	 * @throws ClassCastException thrown if the data type is different from the expected one.
	 */
	@Nullable
	public abstract T read(@NonNull SharedPreferences sp, @NonNull String key) throws ClassCastException;

	/**
	 * Writes a value into the given editor
	 *
	 * @param editor the editor to write data to
	 * @param key    the key corresponding to the data to write
	 * @param value  the new data to store. It can't be null!
	 */
	public abstract void write(@NonNull Editor editor, @NonNull String key, @NonNull T value);

	@Override
	public final boolean setValue(T value) {
		return super.setValue(value);
	}

	@Override
	public final boolean updateValue(T value, boolean checkForChange, boolean fireOnValueChange) {
		// Writes the current value on every call, even when updated is false. apply() updates
		// memory at once and persists asynchronously.
		final boolean updated = super.updateValue(value, checkForChange, fireOnValueChange);
		final Editor editor = preferences.edit();
		// Removing the key makes the next read fall back to defaultValue, so setting null restores
		// the default after a reload.
		if (getValue() == null)
			editor.remove(key);
		else write(editor, key, getValue());
		editor.apply();
		return updated;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sp, String k) {
		// Only changes to this key in this same preferences object are reloaded; the null key
		// sent when the preferences are cleared matches none. The reload goes through updateValue
		// and is written back.
		if (sp == preferences && key.equals(k))
			setValue(readValue());
	}
}
