/*
 * Application-wide singleton that keeps weak references to registered contexts and fills
 * per-context view caches in a low-priority frame task. registerContext unwraps the context, skips
 * duplicates and schedules this task with FrameScheduler. execute loops over every live context
 * and every ViewCache, adding one view per entry per pass until no entry has room, calling
 * checkTime before each step.
 */
package com.syvorix.android.views;

import android.content.Context;
import android.view.View;

import com.syvorix.android.application.ApplicationInterface;
import com.syvorix.android.application.BaseApplication;
import com.syvorix.android.frame.FrameScheduler;
import com.syvorix.android.frame.FrameTask;
import com.syvorix.android.frame.TimeController;
import com.syvorix.android.util.ContextUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ContextRegistry extends ApplicationInterface implements FrameTask {
	
	private final List<WeakReference<Context>> contexts = new ArrayList<>();
	private final List<ViewCache<?>> viewCaches = new ArrayList<>();
	
	private static ContextRegistry instance = null;
	
	public ContextRegistry(final BaseApplication app) {
		super(app);
		// A second construction throws, so one instance exists; getInstance throws until the
		// constructor has run.
		if (instance != null) {
			throw new IllegalStateException();
		}
		//noinspection AssignmentToStaticFieldFromInstanceMethod
		instance = this;
	}
	
	public static ContextRegistry getInstance() {
		if (instance == null) {
			throw new IllegalStateException();
		}
		return instance;
	}
	
	private void registerDispatcher() {
		FrameScheduler.schedule(this);
	}
	
	@Override public final FrameScheduler.Priority getPriority() {
		return FrameScheduler.Priority.PRIORITY_LOW;
	}
	
	public final void registerContext(final Context ctx) {
		final Context c = ContextUtils.unwrapContext(ctx);
		// Identity comparison on the unwrapped context, so wrappers of the same base context
		// register once.
		for (int i = 0; i < contexts.size(); i++) if (contexts.get(i).get() == c) {
			return;
		}
		
		contexts.add(new WeakReference<>(c));
		registerDispatcher();
	}
	
	@Override public final void execute(TimeController tc) throws InterruptedException {
		boolean cachingDone;
		// Full sweeps repeat while any entry still has room, so one run fills every cache to its
		// size.
		do {
			cachingDone = true;
			
			for (int i = 0; i < contexts.size(); i++) {
				final Context c = contexts.get(i).get();
				if (c != null) {
					for (int j = 0; j < viewCaches.size(); j++) {
						tc.checkTime();
						final ViewCache vc = viewCaches.get(j);
						
						// Entries are keyed by the context's hashCode, one entry per context in
						// each cache.
						ViewCache.CacheEntry entry = (ViewCache.CacheEntry) vc.entries.get(c.hashCode());
						if (entry == null) {
							entry = vc.new CacheEntry();
							vc.entries.put(c.hashCode(), entry);
						}
						
						if (entry.hasRoom()) {
							entry.views[entry.count++] = (View) vc.factory.apply(c);
						}
						// Checked again after the add: an entry that just filled leaves
						// cachingDone true.
						if (entry.hasRoom()) {
							cachingDone = false;
						}
					}
				}
			}
		} while (!cachingDone);
		
	}
	
	public final void unregisterContext(final Context ctx) {
		final Context c = ContextUtils.unwrapContext(ctx);
		final Iterator<WeakReference<Context>> it = contexts.iterator();
		while (it.hasNext()) {
			final WeakReference<Context> ref = it.next();
			// Also drops references whose context has been collected.
			if (ref.get() == null || ref.get() == c) {
				it.remove();
			}
		}
	}
	
}
