package com.syvorix.android.recycler;

/**
 * Lets a Function0 callback be posted where a Runnable is required.
 */
final class RunnableWrapper implements Runnable {
	
	private final kotlin.jvm.functions.Function0 function;
	
	RunnableWrapper(final kotlin.jvm.functions.Function0 function) {
		this.function = function;
	}
	
	@Override public final void run() {
		this.function.invoke();
	}
}
