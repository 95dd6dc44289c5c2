package com.syvorix.android.core;

import com.syvorix.android.image.ImageLoadTask;

/**
 * A wrapper for a {@link android.graphics.drawable.Drawable}'s request, for specific width and height
 */
public final class Request {

	/**
	 * The target width of the image
	 */
	public final int width;
	/**
	 * The target height of the image
	 */
	public final int height;
	/**
	 * The {@link RequestGroup} handling this request
	 */
	public final RequestGroup image;

	/**
	 * A Transformation to be applied to the result or null for no transformation
	 */
	public final Transformation transformation;

	/**
	 * Whether this request is active, becomes false after {@link #cancel()} is called
	 */
	private boolean active = true;
	/**
	 * The task in charge of handling this request
	 */
	public ImageLoadTask task;

	public Request(RequestGroup image, Transformation transformation, int width, int height) {
		this.image = image;
		this.transformation = transformation;
		// Without a transformation the target size is used as given.
		if (transformation == null) {
			this.width = width;
			this.height = height;
		} else {
			// Each side is divided by sqrt(scale), so the area shrinks by scale; e.g. 200x100 with
			// scale 4 gives 100x50.
			this.width = (int) Math.round(width / Math.sqrt(transformation.getScale()));
			this.height = (int) Math.round(height / Math.sqrt(transformation.getScale()));
		}
	}

	/**
	 * Cancels this request
	 */
	public final void cancel() {
		// active is cleared first, even when no task has been assigned yet.
		active = false;
		if (task != null)
			task.cancel(false);
	}

	@Override
	public final String toString() {
		return "Request{" +
				"size=" + width + "x" + height +
				", t=" + transformation +
				", image=" + image +
				'}';
	}
}
