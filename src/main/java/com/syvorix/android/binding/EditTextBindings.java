/*
 * Binds an EditText's hint color to an observable ColorStateList: setHintTextColor and
 * getHintTextColors are wrapped in an android.util.Property, and PropertyBinding applies the
 * current value at once and again on every change.
 */
package com.syvorix.android.binding;

import android.content.res.ColorStateList;
import android.util.Property;
import android.widget.EditText;

import com.syvorix.android.util.R;
import com.syvorix.observable.api.ReadableValue;

public final class EditTextBindings {
	
	// -------------------------------------- Hint Colors --------------------------------------
	
	/**
	 * Binds the hint colors of the given {@link EditText}.
	 */
	public static PropertyBinding<EditText, ColorStateList> bindHintColor(
			final EditText text, final ReadableValue<? extends ColorStateList> value) {
		return new PropertyBinding<>(
				R.id.hintTextColorFilterPropertyManager, new Property<EditText, ColorStateList>(ColorStateList.class, "hintTextColor") {
			@Override
			public final void set(final EditText v, final ColorStateList value) {
				// A null value is skipped, so the hint keeps the colors it already shows.
				if (value != null) {
					v.setHintTextColor(value);
				}
			}
			
			@Override
			public final ColorStateList get(final EditText object) {
				return object.getHintTextColors();
			}
		}, text, value);
	}
}
