/*
 * Serves keys that already carry a drawable. load queues each DrawableKey with sample size 1 and
 * no transformation, and the job returns the key's own drawable as the result without any
 * decoding.
 */
package com.syvorix.android.cache;

import com.syvorix.android.image.ImageLoaderEngine;
import com.syvorix.android.resource.DrawableKey;
import com.syvorix.android.core.Job;
import com.syvorix.android.core.Key;
import com.syvorix.android.core.LoadException;
import com.syvorix.android.core.LoadResult;
import com.syvorix.android.core.Request;
import com.syvorix.android.core.RequestSignature;
import com.syvorix.android.core.ResourceLoader;

import java.util.List;

public final class DrawableKeyLoader extends ResourceLoader {

	public DrawableKeyLoader() {
		super(true, true);
	}

	@Override
	public final void load(List<Key> keys, List<RequestSignature> load, Request request) {
		for(int i = 0; i < keys.size(); ++i)
			if (keys.get(i) instanceof DrawableKey) {
				// The sample size is fixed at 1 because nothing is decoded.
				load.add(new RequestSignature(1, keys.get(i), null));
			}
	}

	@Override
	public final Job createJob() {
		return new Job() {
			@Override
			public final LoadResult run(ImageLoaderEngine engine, RequestSignature sig) throws LoadException {
				DrawableKey d = (DrawableKey) sig.key;
				return new LoadResult(sig, d.drawable);
			}
		};
	}
}
