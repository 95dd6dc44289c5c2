package com.syvorix.android.core;

import java.util.Collections;
import java.util.List;

/**
 * A wrapper for a {@link List} of requests with the same key
 */
public final class RequestGroup {
	/**
	 * The key of the requests in {@link #requests}
	 */
	private final String key;

	/**
	 * The list of requests with the same key
	 */
	public final List<Key> requests;

	/**
	 * Holds exactly one request; the singleton list is immutable, so adding to it throws.
	 */
	public RequestGroup(Key firstRequest) {
		super();
		this.key = firstRequest.key;
		this.requests = Collections.singletonList(firstRequest);
	}

	@Override
	public final boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		RequestGroup that = (RequestGroup) o;

		// Groups are equal by key string alone, whatever their requests.
		return key.equals(that.key);
	}

	@Override
	public final int hashCode() {
		return key.hashCode();
	}

	@Override
	public final String toString() {
		return requests.toString();
	}
}
