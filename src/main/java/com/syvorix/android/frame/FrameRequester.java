package com.syvorix.android.frame;

import android.view.Choreographer;

final class FrameRequester implements Runnable {
	/**
	 * It must be run on the choreography's thread (which is the main thread)
	 */
	public static final FrameRequester INSTANCE = new FrameRequester();

	@Override
	public final void run() {
		// Choreographer.getInstance() is bound to the calling thread's Looper, which is why
		// requestFrame() posts this through runOnMainThread.
		Choreographer.getInstance().postFrameCallback(FrameScheduler.INSTANCE);
	}
}
