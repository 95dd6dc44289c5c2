package com.syvorix.android.frame;

/**
 * Interface which controls time for frame stuff. It is a datatype used to ensure developers call
 * {@link #checkTime()} enough often.
 */
public interface TimeController {
	/**
	 * Throws an {@link InterruptedException} if the time for the current frame's tasks has run out
	 */
	void checkTime() throws InterruptedException;
}
