package com.syvorix.android.frame;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

/**
 * Orders tasks from the highest to the lowest priority.
 */
public final class PriorityComparator<T> implements Comparator<T> {
	@Override
	public final int compare(T t, T v) {
		// The arguments are swapped (v before t) to give descending order. With enum order LOW <
		// NORMAL < HIGH, HIGH tasks come first. Elements must be FrameTask instances.
		return ComparisonsKt.compareValues(((FrameTask) v).getPriority(), ((FrameTask) t).getPriority());
	}
}
