/*
 * Binds a TextView's text color to an observable ColorStateList by wrapping setTextColor and
 * getTextColors in an android.util.Property and handing it to PropertyBinding, which applies the
 * value now and on each change.
 */
package com.syvorix.android.binding;

import android.content.res.ColorStateList;
import android.util.Property;
import android.widget.TextView;

import com.syvorix.android.util.R;
import com.syvorix.observable.api.ReadableValue;

public final class TextViewBindings {
	
	// -------------------------------------- Text Color --------------------------------------
	
	/**
	 * Binds the text color of the given {@link TextView}.
	 */
	public static PropertyBinding<TextView, ColorStateList> bindTextColor(final TextView text, final ReadableValue<? extends ColorStateList> value) {
		return new PropertyBinding<>(
				R.id.textColorFilterPropertyManager, new Property<TextView, ColorStateList>(ColorStateList.class, "textColor") {
			@Override
			public final void set(final TextView v, final ColorStateList value) {
				// A null value is ignored, leaving the current text colors unchanged.
				if (value != null) {
					v.setTextColor(value);
				}
			}
			
			@Override
			public final ColorStateList get(final TextView object) {
				return object.getTextColors();
			}
		}, text, value);
	}
}
