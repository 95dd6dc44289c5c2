package com.syvorix.android.binding;

import android.view.View;

import com.syvorix.android.util.R;
import com.syvorix.observable.api.ReadableValue;
import com.syvorix.observable.transform.MappedValue;

public final class VisibilityBindings {
	
	// -------------------------------------- Visibility --------------------------------------
	
	/**
	 * Utility method, returns {@link View#VISIBLE} if {@code t} is not {@code null}, {@link View#GONE} otherwise.
	 */
	private static Integer visibilityOf(final Object t) {
		// Any non-null value, whatever it holds, maps to VISIBLE.
		return t != null ? View.VISIBLE : View.GONE;
	}
	
	/**
	 * Changes the visibility of the {@link View} depending on the given {@link ReadableValue}.<br>
	 * If the observable data is null, then the visibility of the given {@link View} will be {@link View#GONE},
	 * {@link View#VISIBLE} otherwise.
	 */
	public static <T> void bindVisibility(final View view, final ReadableValue<? extends T> source) {
		final MappedValue<Integer, T> visibilityObservable = new MappedValue<>(source, t -> visibilityOf(t));
		// Not returned: the binding lives on through the view tag and the source's listeners, and
		// a later visibility binding on this view replaces it.
		new PropertyBinding<>(
				R.id.visibilityPropertyManager, new VisibilityProperty(Integer.class, "visibility"), view, visibilityObservable);
	}
	
}
