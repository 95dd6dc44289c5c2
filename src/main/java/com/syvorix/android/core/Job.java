package com.syvorix.android.core;

import com.syvorix.android.image.ImageLoaderEngine;
import com.syvorix.util.Gate;

/**
 * A wrapper for something to be done to load a resource.
 * <br> After {@link #completion} is signaled, one can check if the loading was successful or not
 */
public abstract class Job {
	/**
	 * The exception thrown by the job or null if it completed successfully
	 */
	public LoadException error;
	/**
	 * The result of this job, null if loading failed of if it hasn't completed yet
	 */
	private LoadResult result;

	/**
	 * The Gate that is opened when this job completes
	 */
	public final Gate completion = new Gate();

	private boolean complete = false;
	private boolean running = false;

	/**
	 * Whether this job has completed successfully or not
	 */
	public boolean successful = false;

	/**
	 * The gate starts closed and opens only after start finishes.
	 */
	public Job() {
		completion.signaled = false;
	}

	/**
	 * Override this in order to return the result of this job.
	 * This method should return the result of this job or throw a {@link LoadException} if the load failed
	 */
	protected abstract LoadResult run(ImageLoaderEngine engine, RequestSignature signature) throws LoadException;

	public final void ensureComplete() {
		if (!complete) throw new IllegalStateException("Make sure the job is complete!");
	}

	/**
	 * Starts this job and signals {@link #completion} when this job completes (even if an exception is encountered)
	 */
	public final void start(ImageLoaderEngine engine, RequestSignature signature) {
		// A job runs once: running is never reset, so a second start throws even after completion.
		if (running) throw new IllegalStateException("Job are single instance");
		running = true;
		complete = false;
		// Any other throwable is recorded as failure too, wrapped in a LoadException, so
		// completion always opens.
		try {
			result = run(engine, signature);
			error = null;
			successful = true;
		} catch (LoadException e) {
			result = null;
			error = e;
			successful = false;
		} catch (RuntimeException | Error e) {
			result = null;
			error = new LoadException(e);
			successful = false;
		}
		// complete is set before the gate opens, so a woken waiter passes ensureComplete.
		complete = true;
		completion.open();
	}

	/**
	 * @return Whether this job has completed successfully or not
	 * @throws IllegalStateException if {@link #completion} hasn't been signaled yet
	 */
	public final boolean isSuccessful() {
		// Throws until start has finished.
		ensureComplete();
		return successful;
	}

	/**
	 * @return The result of this job
	 * @throws IllegalStateException if {@link #completion} hasn't been signaled yet or if {@link #isSuccessful()}`=false`
	 */
	public final LoadResult getResult() {
		ensureComplete();
		if (!successful) throw new IllegalStateException("Call isSuccessful() first!");
		return result;
	}
}
