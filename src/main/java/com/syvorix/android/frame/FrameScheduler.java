package com.syvorix.android.frame;

import android.view.Choreographer;

import androidx.annotation.NonNull;

import com.syvorix.android.util.DisplayUtils;
import com.syvorix.android.application.BaseApplication;

@SuppressWarnings("WeakerAccess")
public final class FrameScheduler implements Choreographer.FrameCallback, TimeController {
	private FrameScheduler() {}

	/**
	 * Declaration order defines priority, so reordering the constants changes the sort.
	 */
	public enum Priority {
		PRIORITY_LOW,
		PRIORITY_NORMAL,
		PRIORITY_HIGH
	}

	public static final FrameScheduler INSTANCE = new FrameScheduler();
	@NonNull
	private static final InterruptedException interruption = new InterruptedException();
	@NonNull
	private static final FrameTaskQueue taskQueue = new FrameTaskQueue();

	public static void schedule(@NonNull FrameTask callback) {
		synchronized (taskQueue.tasks) {
			// add() returns false for a task already queued, so a duplicate neither runs twice nor
			// requests another frame.
			if (taskQueue.tasks.add(callback))
				requestFrame();
		}
	}

	private static void requestFrame() {
		BaseApplication.runOnMainThread(FrameRequester.INSTANCE);
	}

	/**
	 * This value represents the next deadline: if the scheduled operations haven't finished by the
	 * next deadline, the rest of the operations are postponed at the subsequent frame.
	 */
	private static long nextDeadline = 0;

	@Override
	public final void checkTime() throws InterruptedException {
		// System.nanoTime() shares its time base with the Choreographer frame time used to set the
		// deadline.
		if (System.nanoTime() > nextDeadline)
			throw interruption;
	}

	/**
	 * Executes the scheduled tasks until the deadline of this frame is reached. If the time runs
	 * out, a new frame is requested for the remaining tasks.
	 */
	@Override
	public final void doFrame(long frameTimeNanos) {
		// Calculate next deadline
		final long frameIntervalNanos = DisplayUtils.getFrameIntervalNanos(BaseApplication.getInstance());
		// The budget is the frame interval minus 3 ms, but never below 1 ms. At 60 Hz, 16,666,667
		// ns gives a deadline 13,666,667 ns after the frame start. At 250 Hz, 4 ms leaves 1 ms.
		nextDeadline = frameTimeNanos + Math.max(1000 * 1000L, frameIntervalNanos - 3 * 1000 * 1000L);
		try {
			// When every task finishes, no new frame is requested; the next schedule() call
			// requests one.
			taskQueue.execute(this);
		} catch (InterruptedException e) {
			// We have been interrupted, requesting a new frame anyway
			requestFrame();
		}
	}
}
