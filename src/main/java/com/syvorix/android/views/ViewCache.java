/*
 * Cache of views built by factory, holding one CacheEntry per context key in entries. Each entry's
 * array is sized from size when the entry is created, and hasRoom reports whether another view
 * fits.
 */
package com.syvorix.android.views;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;

import com.syvorix.util.function.Function;

public final class ViewCache<V extends View> {
	SparseArray<ViewCache<V>.CacheEntry> entries;
	int size;
	Function<Context, V> factory;
	
	final class CacheEntry {
		final V[] views = (V[]) new View[size];
		int count = 0;
		
		public final boolean hasRoom() {
			return count < views.length;
		}
	}
}
