/*
 * Fans one value-change notification out to every listener held by the inherited ListenerManager,
 * first through its reference cache and then through its strong cache. Reference-cache entries are
 * IdentityWeakRef wrappers that are unwrapped before the call. A RuntimeException from one
 * listener is caught so the rest are still called. The generic caller path of the manager is
 * turned back to this list, and its call method refuses use.
 */
package com.syvorix.observable;

import com.syvorix.util.IdentityWeakRef;
import com.syvorix.listener.ListenerManager;
import com.syvorix.observable.api.ReadableValue;

public final class ListenerList<T> extends ListenerManager implements ValueListener<T> {

	@Override
	public final Object createCaller() {
		return this;
	}

	@Override
	public final void call(Object listener, Object... args) throws Exception {
		// Notification goes only through onDataChanged; the generic call path is refused.
		throw new IllegalStateException();
	}

	@Override
	public final void onDataChanged(ReadableValue<? extends T> source, T oldValue, T newValue, boolean forced) {
		//Every listener is notified; the last exception thrown by one of them is rethrown at the end
		Object[] referenceCacheTmp = getReferenceCache();
		RuntimeException savedException = null;
		if(referenceCacheTmp != null) {
			for (Object ref : referenceCacheTmp) {
				if (ref != null) {
					// Reference-cache entries are unwrapped with get(), and a null referent is
					// skipped.
					ValueListener<T> listener = (ValueListener<T>) ((IdentityWeakRef) ref).get();
					if (listener != null) {
						try {
							listener.onDataChanged(source, oldValue, newValue, forced);
						} catch (RuntimeException e) {
							// A later failure overwrites an earlier one, so if two listeners
							// throw, only the second exception is printed and rethrown; an Error
							// is not caught and ends the loop.
							savedException = e;
						}
					}
				}
			}
		}
		Object[] strongCacheTmp = getStrongCache();
		if(strongCacheTmp != null) {
			for (Object listener : strongCacheTmp) {
				if (listener != null) {
					ValueListener<T> castListener = (ValueListener<T>) listener;
					try {
						castListener.onDataChanged(source, oldValue, newValue, forced);
					} catch (RuntimeException e) {
						savedException = e;
					}
				}
			}
		}
		if(savedException != null) {
			savedException.printStackTrace();
			throw savedException;
		}
	}
}
