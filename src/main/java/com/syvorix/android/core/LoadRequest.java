package com.syvorix.android.core;

/**
 * A wrapper that couples a {@link ResourceLoader} with a {@link RequestSignature}.
 */
public final class LoadRequest {
	public final ResourceLoader loader;
	public final RequestSignature request;

	public LoadRequest(ResourceLoader loader, RequestSignature request) {
		this.loader = loader;
		this.request = request;
	}

	@Override
	public final String toString() {
		// Example output: "signature by LoaderName", since ResourceLoader.toString gives the
		// simple class name.
		return request + " by " + loader;
	}
}
