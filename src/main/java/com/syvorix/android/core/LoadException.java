package com.syvorix.android.core;

/**
 * This class can be thrown to signal an error during a {@link Job} run
 */
public final class LoadException extends Exception {
	public LoadException() {
		super();
	}

	public LoadException(String message) {
		super(message);
	}

	/**
	 * Wraps an arbitrary Throwable, as CircleTransformation does for any failure.
	 */
	public LoadException(Throwable cause) {
		super(cause);
	}

}
