package com.syvorix.android.recycler;

import a.f.b.h;
import a.o;

/**
 * Lets a plain Runnable be passed where an a_2 callback is required, as runWhenAttached expects.
 */
final class RunnableAction extends h implements a.f.a.a_2 {
	
	final Runnable runnable;
	
	RunnableAction(final Runnable runnable) {
		super(0);
		this.runnable = runnable;
	}
	
	@Override public final Object a() {
		runnable.run();
		return o.a;
	}
}
