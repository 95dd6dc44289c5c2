/*
 * Handles keys that name an app resource id and turns them into decoded bitmaps. load fills in
 * missing image dimensions with a bounds-only decode and then queues a signature that carries the
 * key's sample size. The job built by createJob decodes the resource at that sample size and wraps
 * the result in a BitmapDrawable.
 */
package com.syvorix.android.cache;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import com.syvorix.android.image.ImageLoaderEngine;
import com.syvorix.android.resource.ResourceIdKey;
import com.syvorix.android.core.Job;
import com.syvorix.android.core.Key;
import com.syvorix.android.core.LoadException;
import com.syvorix.android.core.LoadResult;
import com.syvorix.android.core.Request;
import com.syvorix.android.core.RequestSignature;
import com.syvorix.android.core.ResourceLoader;
import com.syvorix.android.image2.ImageDecoder;
import com.syvorix.android.application.BaseApplication;
import com.syvorix.util.BufferPool;

import java.util.List;

public final class BitmapResourceLoader extends ResourceLoader {

	final Resources resources;

	public BitmapResourceLoader(Resources resources) {
		super(false, true);
		this.resources = resources;
	}

	@Override
	public final void load(List<Key> keys, List<RequestSignature> load, Request request) {
		for(int i = 0; i < keys.size(); ++i) {
			Key res = keys.get(i);
			if (res instanceof ResourceIdKey) {
				// The bounds decode runs only while the key has no size, so later requests for the
				// same key reuse the stored dimensions.
				if (!res.hasSize()) {
					int id = ((ResourceIdKey)res).resourceId;
					// The pooled scratch buffer serves as the decoder's temp storage and goes back
					// to the pool in the finally block, even if decoding throws.
					byte[] tmp = BufferPool.acquire();

					try {
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inTempStorage = tmp;
						options.inPreferredConfig = res.getConfig();
						// With inJustDecodeBounds set, decodeResource allocates no pixels and only
						// fills outWidth and outHeight, which Android sets to -1 when decoding
						// fails.
						options.inJustDecodeBounds = true;
						BitmapFactory.decodeResource(resources, id, options);
						res.setSize(options.outWidth, options.outHeight);
					} finally {
						BufferPool.release(tmp);
					}

				}

				load.add(new RequestSignature(res.getSampleSize(request), res, null));
			}
		}

	}

	@Override
	public final Job createJob() {
		return new Job() {
			@Override
			public final LoadResult run(ImageLoaderEngine engine, RequestSignature sig) throws LoadException {
				ResourceIdKey r = (ResourceIdKey) sig.key;
				Bitmap bitmap = ImageDecoder.loadBitmap(resources, r, sig.sampleSize);
				if (bitmap == null) {
					throw new LoadException("Unable to decode local drawable with id = " + Integer.toHexString(r.resourceId));
				} else {
					// The drawable is built with the application's Resources, not the resources
					// field used for decoding.
					return new LoadResult(sig, new BitmapDrawable(BaseApplication.getInstance().getResources(), bitmap));
				}
			}
		};
	}
}
