package com.syvorix.android.core;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import com.syvorix.android.image2.DataConsumer;

/**
 * Base class for objects that load resources.
 */
public abstract class ResourceLoader {

	/**
	 * The reference count, see {@link #acquire()} and {@link #release()}
	 */
	private final AtomicInteger refCount = new AtomicInteger();

	/**
	 * Whether this loader loads immediately
	 */
	public final boolean loadsImmediately;

	/**
	 * Whether this loader is local
	 */
	public final boolean local;

	public ResourceLoader(boolean loadsImmediately, boolean local) {
		// A loader that loads immediately must also be local; a local loader need not load
		// immediately.
		if (loadsImmediately && !local) {
			throw new IllegalArgumentException("If a ResourceLoader loads immediately, it must be locale!");
		}
		this.loadsImmediately = loadsImmediately;
		this.local = local;
	}

	/**
	 * @return `true` if `signature` and `request` match
	 */
	protected static boolean matches(RequestSignature signature, Request request) {
		// An untransformed request never matches a transformed signature, but a transformed
		// request does match an untransformed signature.
		if (request.transformation == null && signature.transformation != null) return false;
		if (request.transformation != null && signature.transformation != null)
			return request.transformation.matches(signature.transformation);
		return true;
	}

	/**
	 * @return A {@link DataConsumer} for the given signature, `null` by default
	 */
	public DataConsumer createFetcher(RequestSignature signature) {
		return null;
	}

	/**
	 * Called when this loader is first acquired
	 */
	protected void onStart() {
	}

	/**
	 * Called when the last acquisition of this loader is released
	 */
	protected void onStop() {
	}

	/**
	 * Loads the given request
	 */
	public abstract void load(
			List<Key> keys,
			List<RequestSignature> toLoad,
			Request request);

	/**
	 * Creates a new empty {@link Job}
	 */
	public abstract Job createJob();

	/**
	 * Acquires this resource loader, calling {@link #onStart()} on the first acquisition
	 */
	public final void acquire() {
		// Only the 0-to-1 transition starts the loader; the atomic increment lets just one
		// concurrent acquirer see 0.
		if (refCount.getAndIncrement() == 0) onStart();
	}

	/**
	 * Releases this resource loader, calling {@link #onStop()} when no acquisition is left
	 */
	public final void release() {
		// Only reaching exactly 0 stops the loader; extra releases push the count negative without
		// another onStop.
		if (refCount.decrementAndGet() == 0) onStop();
	}

	/**
	 * Permanently destroy this loader, in prevision that it won't be used anymore
	 */
	public void onDestroy() {

	}

	/**
	 * Called with a result
	 */
	public void onResult(LoadResult result) {

	}

	/**
	 * Called with the level of a memory trim
	 */
	public void onTrimMemory(int level) {

	}

	@Override
	public String toString() {
		return this.getClass().getSimpleName();
	}
}
