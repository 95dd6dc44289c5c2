package com.syvorix.android.core;

import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * A wrapper for the result of a load operation
 */
public final class LoadResult {
	/**
	 * The `Drawable` returned by this load operation
	 */
	public final Drawable drawable;

	/**
	 * The request corresponding to this result
	 */
	public final RequestSignature request;

	private boolean firstAccess = true;

	public LoadResult(RequestSignature request, Drawable drawable) {
		this.drawable = drawable;
		this.request = request;
	}

	/**
	 * @return The {@link Drawable} associated with this load result
	 */
	public final Drawable getDrawable() {
		return drawable;
	}

	/**
	 * @return A {@link Drawable} associated with this load result.
	 * The first call returns {@link #getDrawable()}; later calls return a new {@link BitmapDrawable}
	 * on the same bitmap or a mutated drawable
	 */
	public final Drawable getMutableDrawable(Resources res) {
		// The first caller gets the shared drawable itself; later BitmapDrawable calls share its
		// bitmap pixels but get their own drawable state.
		if (firstAccess) {
			firstAccess = false;
			return drawable;
		} else if (drawable instanceof BitmapDrawable) {
			return new BitmapDrawable(res, ((BitmapDrawable) drawable).getBitmap());
		} else
			return drawable.mutate();
	}

	@Override
	public final String toString() {
		return request.toString();
	}
}
