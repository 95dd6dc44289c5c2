package com.syvorix.android.core;

import android.graphics.Bitmap;

/**
 * An unique identifier for a resource to be loaded. Used by {@link Request} and {@link RequestSignature}.
 */
public abstract class Key {

	private static final double LOG_2 = Math.log(2);

	/**
	 * The String associated with this key
	 */
	public final String key;

	/**
	 * The width of the image represented by this key or -1 for unspecified width
	 */
	private int width;

	/**
	 * The height of the image represented by this key or -1 for unspecified height
	 */
	private int height;

	/**
	 * The preferred {@link Bitmap.Config} for the image represented by this key
	 */
	private Bitmap.Config config;

	public Key(String key) {
		this.key = key;
		this.width = -1;
		this.height = -1;
	}

	/**
	 * Power of two from the truncated log2 of image/request; e.g. image 1000 and request 300 give
	 * ratio 3.33, log2 1.74, truncated to 1, result 2.
	 */
	private static int computeSampleSize(float requestAxisSize, int imageAxisSize) {
		return (int) (Math.round(Math.pow(2, (long) (Math.log(imageAxisSize / requestAxisSize) / LOG_2))));
	}

	/**
	 * @param downsampling An integer representing the downsampling of this Key's preview (1 for full-size, 2 for half-size, ...)
	 * @return The width of an image having downsampling {@code downsampling}
	 */
	public final int getSampledWidth(int downsampling) {
		if (!hasSize()) throw new IllegalStateException();
		// Integer division truncates; e.g. width 1001 at downsampling 2 gives 500.
		return width / downsampling;
	}

	/**
	 * @param downsampling An integer representing the downsampling of this Key's preview (1 for full-size, 2 for half-size, ...)
	 * @return The height of an image having downsampling {@code downsampling}
	 */
	public final int getSampledHeight(int downsampling) {
		if (!hasSize()) throw new IllegalStateException();
		return height / downsampling;
	}

	/**
	 * @param req A {@link Request}
	 * @return The closest downsampling to the size of {@code req} that this image has (1 for full-size, 2 for half-size, ...)
	 */
	public final int getSampleSize(Request req) {
		if (!hasSize()) throw new IllegalStateException();
		// The smaller axis factor keeps both sides at least the requested size; the result is
		// clamped to 1 when the image is smaller than the request.
		return Math.max(1, Math.min(
				computeSampleSize(req.width, width),
				computeSampleSize(req.height, height)));
	}

	/**
	 * @return The preferred {@link Bitmap.Config} of this image
	 */
	public final Bitmap.Config getConfig() {
		// Falls back to ARGB_8888 while no config has been set.
		if (config != null) return config;
		return Bitmap.Config.ARGB_8888;
	}

	/**
	 * Sets width and height for this image
	 */
	public final void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	/**
	 * @return Whether the width and height of this image is known
	 */
	public final boolean hasSize() {
		// Only -1 means unknown; 0 or other negative sizes count as known.
		return width != -1 && height != -1;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		Key that = (Key) o;

		// Size is ignored, so keys with the same class, string and config are equal whatever their
		// dimensions.
		if (!key.equals(that.key)) return false;
		return config == that.config;
	}

	@Override
	public int hashCode() {
		int result = key.hashCode();
		result = 31 * result + (config != null ? config.hashCode() : 0);
		return result;
	}

	@Override
	public String toString() {
		return key + " (" + width + "x" + height + ")";
	}
}
