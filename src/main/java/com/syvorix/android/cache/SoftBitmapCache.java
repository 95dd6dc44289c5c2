/*
 * Keeps decoded bitmaps in memory behind soft references, so the garbage collector can reclaim
 * them under pressure. onResult records every BitmapDrawable result in two maps, both guarded by
 * the entriesByResource monitor. load offers the cached signatures that match a request, and the
 * job reads the reference again, failing if it has been cleared. Entries whose bitmap was
 * collected are purged once more than 100 are stored and on each memory trim.
 */
package com.syvorix.android.cache;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.syvorix.android.image.ImageLoaderEngine;
import com.syvorix.android.core.Job;
import com.syvorix.android.core.Key;
import com.syvorix.android.core.LoadException;
import com.syvorix.android.core.LoadResult;
import com.syvorix.android.core.Request;
import com.syvorix.android.core.RequestSignature;
import com.syvorix.android.core.ResourceLoader;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class SoftBitmapCache extends ResourceLoader {

	/**
	 * Maps a key to every signature cached for it; the sets are kept in step with bitmapsByEntry.
	 */
	final Map<Key, Set<RequestSignature>> entriesByResource = new HashMap<>();
	/**
	 * Maps a signature to its bitmap reference.
	 */
	final Map<RequestSignature, SoftReference<Bitmap>> bitmapsByEntry = new HashMap<>();

	public SoftBitmapCache() {
		super(true, true);
	}

	/**
	 * Rimuove le voci le cui bitmap sono state liberate dal garbage collector
	 */
	private void evictCleared() {
		synchronized (entriesByResource) {
			Iterator<Map.Entry<RequestSignature, SoftReference<Bitmap>>> it = this.bitmapsByEntry.entrySet().iterator();

			while(true) {
				while(true) {
					Map.Entry<RequestSignature, SoftReference<Bitmap>> entry;
					do {
						if (!it.hasNext()) {
							return;
						}

						entry = it.next();
					} while(entry.getValue().get() != null);

					RequestSignature s = entry.getKey();
					synchronized (entriesByResource) {
						// The set is expected to exist because both maps change together under the
						// same lock.
						Set<RequestSignature> entries = this.entriesByResource.get(s.key);
						entries.remove(s);
						if (entries.isEmpty()) {
							this.entriesByResource.remove(s.key);
						}
					}

					// Removal goes through the iterator so that iteration over bitmapsByEntry can
					// continue.
					it.remove();
				}
			}
		}
	}

	@Override
	public final void onTrimMemory(int level) {
		super.onTrimMemory(level);
		// Each trim request also cleans up cleared entries.
		this.evictCleared();
	}

	@Override
	public final void onResult(LoadResult result) {
		if (result.drawable instanceof BitmapDrawable) {
			synchronized (entriesByResource) {
				Set<RequestSignature> entryForResource = this.entriesByResource.get(result.request.key);
				if (entryForResource == null) {
					entryForResource = new HashSet<>(3);
					this.entriesByResource.put(result.request.key, entryForResource);
				}

				entryForResource.add(result.request);
				// This replaces any earlier reference stored for an equal signature.
				this.bitmapsByEntry.put(result.request, new SoftReference<>(((BitmapDrawable)result.drawable).getBitmap()));
				// The sweep removes only cleared entries, so the count can stay above 100, and
				// each later insert sweeps again.
				if (this.bitmapsByEntry.size() > 100) {
					this.evictCleared();
				}

			}
		}
	}

	@Override
	public final void load(List<Key> keys, List<RequestSignature> load, Request request) {
		for(int i = 0; i < keys.size(); ++i) {
			synchronized (this.entriesByResource) {
				Set<RequestSignature> entryForResource = entriesByResource.get(keys.get(i));
				if (entryForResource != null) {
					Iterator<RequestSignature> iterator = entryForResource.iterator();

					while(iterator.hasNext()) {
						RequestSignature sig = iterator.next();
						SoftReference<Bitmap> bitmapRef = bitmapsByEntry.get(sig);
						// A signature with no reference is dropped from both maps.
						if (bitmapRef == null) {
							iterator.remove();
							bitmapsByEntry.remove(sig);
						} else if (this.matches(sig, request)) {
							// Signatures whose reference has been cleared but not yet swept still
							// pass here; the job then fails for them.
							load.add(sig);
						}
					}

					if (entryForResource.isEmpty()) {
						entriesByResource.remove(keys.get(i));
					}
				}
			}
		}

	}

	@Override
	public final Job createJob() {
		return new Job() {
			@Override
			public final LoadResult run(ImageLoaderEngine engine, RequestSignature sig) throws LoadException {
				Bitmap b;
				synchronized (entriesByResource) {
					SoftReference<Bitmap> bitmapRef = bitmapsByEntry.get(sig);
					if (bitmapRef == null) {
						b = null;
					} else {
						b = bitmapRef.get();
					}
				}

				// The reference can be cleared between load and run, which ends in a
				// LoadException.
				if (b == null) {
					throw new LoadException();
				} else {
					return new LoadResult(sig, new BitmapDrawable(b));
				}
			}
		};
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
		synchronized (entriesByResource) {
			entriesByResource.clear();
			bitmapsByEntry.clear();
		}

	}
}
