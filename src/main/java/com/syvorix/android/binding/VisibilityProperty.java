/*
 * Property reading and writing a View's visibility, for use with PropertyBinding; a null value
 * leaves the visibility unchanged.
 */
package com.syvorix.android.binding;

import android.util.Property;
import android.view.View;

final class VisibilityProperty extends Property<View, Integer> {
	VisibilityProperty(Class<Integer> type, String name) {
		super(type, name);
	}
	
	@Override public final void set(final View v, final Integer value) {
		if (value != null) {
			v.setVisibility(value);
		}
	}
	
	@Override public final Integer get(final View object) {
		return object.getVisibility();
	}
}
