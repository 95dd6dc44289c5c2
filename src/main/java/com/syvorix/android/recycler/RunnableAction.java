package com.syvorix.android.recycler;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Lets a plain Runnable be passed where a Function0 callback is required, as runWhenAttached expects.
 */
final class RunnableAction extends Lambda<Unit> implements Function0<Unit> {
	
	final Runnable runnable;
	
	RunnableAction(final Runnable runnable) {
		super(0);
		this.runnable = runnable;
	}
	
	@Override public final Unit invoke() {
		runnable.run();
		return Unit.INSTANCE;
	}
}
