/*
 * Runs the queued tasks highest priority first and checks the frame deadline before each one, so
 * unfinished tasks stay queued for the next frame. The set is shared with FrameScheduler, which
 * adds to it under the same lock.
 */
package com.syvorix.android.frame;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.LinkedHashSet;

import kotlin.collections.CollectionsKt;

public final class FrameTaskQueue implements FrameTask {
	final LinkedHashSet<FrameTask> tasks = new LinkedHashSet<>();

	@Override
	public final void execute(@NonNull TimeController timeController) throws InterruptedException {
		if (!tasks.isEmpty()) {
			FrameScheduler.INSTANCE.checkTime();
			@SuppressWarnings({"MismatchedQueryAndUpdateOfCollection", "ConstantConditions"})
			ArrayList<FrameTask> snapshot;
			synchronized (this.tasks) {
				snapshot = new ArrayList<>(this.tasks);
			}
			if (snapshot.size() > 1)
				CollectionsKt.sortWith(snapshot, new PriorityComparator<>());
			for (FrameTask task : snapshot) {
				FrameScheduler.INSTANCE.checkTime();
				task.execute(timeController);
				synchronized (this.tasks) {
					// A task is removed only after it completes, so one interrupted inside execute
					// stays queued and runs again.
					this.tasks.remove(task);
				}
			}
		}
	}
}
