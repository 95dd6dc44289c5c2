package com.syvorix.android.core;

/**
 * A wrapper for a {@link android.graphics.drawable.Drawable}'s request that contains enough info to be sent to a {@link ResourceLoader}
 */
public final class RequestSignature {
	/**
	 * The size of the sample to be loaded
	 */
	public final int sampleSize;
	/**
	 * The key to be used to follow up this image
	 */
	public final Key key;
	/**
	 * A Transformation to be applied to the result or null for no transformation
	 */
	public final Transformation transformation;

	/**
	 * No field is validated; key must be non-null for equals and hashCode to work.
	 */
	public RequestSignature(int sampleSize, Key key, Transformation transformation) {
		this.sampleSize = sampleSize;
		this.key = key;
		this.transformation = transformation;
	}

	/**
	 * @return The {@link Key} of the request
	 */
	public final Key getKey() {
		return key;
	}

	@Override
	public final boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		RequestSignature that = (RequestSignature) o;

		if (sampleSize != that.sampleSize) return false;
		// Key equality compares key class, key string and config, not size.
		if (!key.equals(that.key)) return false;
		// Transformations compare through matches; a null transformation equals only another null.
		if (transformation != null)
			return transformation.matches(that.transformation);
		else
			return that.transformation == null;
	}

	@Override
	public final int hashCode() {
		int result = sampleSize;
		result = 31 * result + key.hashCode();
		// Relies on transformation.hashCode, so matching transformations must hash alike for map
		// lookups to work.
		result = 31 * result + (transformation != null ? transformation.hashCode() : 0);
		return result;
	}

	@Override
	public final String toString() {
		return key + " (ss=" + sampleSize + ", t='" + transformation + ")";
	}

}
