package com.syvorix.android.recycler;

/**
 * Lets an a_2 callback be posted where a Runnable is required.
 */
final class RunnableWrapper implements Runnable {
	
	private final a.f.a.a_2 function;
	
	RunnableWrapper(final a.f.a.a_2 function) {
		this.function = function;
	}
	
	@Override public final void run() {
		this.function.a();
	}
}
