/*
 * A unit of work run by FrameScheduler within a frame's time budget, with normal priority by
 * default.
 */
package com.syvorix.android.frame;

import androidx.annotation.NonNull;

public interface FrameTask {
	void execute(@NonNull TimeController timeController) throws InterruptedException;

	@NonNull
	default FrameScheduler.Priority getPriority() {
		return FrameScheduler.Priority.PRIORITY_NORMAL;
	}
}
