package com.syvorix.android.image2;

import java.io.IOException;

/**
 * This class allows to listen for some data or events, like progress, start and finish from
 * {@link DrawableLoader} job.
 */
public abstract class DataConsumer {
	boolean started = false;

	public abstract void onData(byte[] data, int offset, int len) throws IOException;

	public abstract void onData(int b) throws IOException;

	protected abstract void onStart() throws IOException;

	public abstract void onFinish(boolean success);

	/**
	 * A consumer can be started only once. started is set before onStart, so a throwing onStart
	 * still gets onFinish.
	 */
	public final void start() throws IOException {
		if(started)
			throw new IllegalStateException();

		started = true;
		onStart();
	}
}
