package com.syvorix.android.core;

import android.graphics.drawable.Drawable;

/**
 * A transformation that can be applied to a loaded drawable
 */
public abstract class Transformation {

	/**
	 * Method to apply once on the image
	 *
	 * @throws LoadException if load error occurred
	 */
	public abstract Drawable transform(LoadResult lr) throws LoadException;

	/**
	 * @return The scale level that this transformation will use.
	 * <br> Default value is 1.
	 * The requested size is divided by the square root of this value
	 */
	public double getScale() {
		// Scale 1 leaves the requested size unchanged; scale 4 would halve each side.
		return 1;
	}

	/**
	 * Checks whether 2 instances of `Transformation` are equal
	 */
	public abstract boolean matches(Transformation transformation);

	@Override
	public final boolean equals(Object obj) {
		// Equality delegates to matches, so subclasses define equality there and must keep
		// hashCode consistent with it.
		return obj != null && obj instanceof Transformation && matches((Transformation) obj);
	}

	@Override
	public String toString() {
		return getClass().getSimpleName();
	}
}
