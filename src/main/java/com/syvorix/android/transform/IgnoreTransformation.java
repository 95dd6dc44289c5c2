/*
 * Wraps another transformation so that a LoadException from it falls back to the untransformed
 * drawable, while the scale and matching are delegated to the wrapped one.
 */
package com.syvorix.android.transform;

import android.graphics.drawable.Drawable;

import com.syvorix.android.core.LoadException;
import com.syvorix.android.core.LoadResult;
import com.syvorix.android.core.Transformation;

public final class IgnoreTransformation extends Transformation {
	private final Transformation wrapped;

	public IgnoreTransformation(Transformation wrapped) {
		this.wrapped = wrapped;
	}

	@Override
	public final double getScale() {
		return wrapped.getScale();
	}

	@Override
	public final Drawable transform(LoadResult result) {
		try {
			return wrapped.transform(result);
		} catch (LoadException e) {
			// On failure the loaded drawable itself is returned instead of failing the job.
			return result.getDrawable();
		}
	}

	@Override
	public final boolean matches(Transformation t) {
		// Matches only another IgnoreTransformation whose wrapped transformation matches, so it
		// does not match the bare wrapped transformation.
		return t instanceof IgnoreTransformation && ((IgnoreTransformation) t).wrapped.matches(wrapped);

	}

	@Override
	public final String toString() {
		return "Ignore[" + wrapped + "]";
	}
}
