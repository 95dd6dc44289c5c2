/*
 * Base for loaders that read images from StreamSource keys. load accepts the sources whose enabled
 * flag differs from this loader's local flag. For local loaders only, it reads missing dimensions
 * from a stream, then queues a signature. The job opens a new stream for decoding. Two subclasses
 * fix the local flag to true or false.
 */
package com.syvorix.android.cache;

import com.syvorix.android.core.Job;
import com.syvorix.android.core.Key;
import com.syvorix.android.core.LoadException;
import com.syvorix.android.core.Request;
import com.syvorix.android.core.RequestSignature;
import com.syvorix.android.core.ResourceLoader;
import com.syvorix.android.image2.DrawableLoader;
import com.syvorix.android.image2.ImageDecoder;
import com.syvorix.android.image2.StreamSource;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public abstract class StreamLoader extends ResourceLoader {

	/**
	 * Crea un nuovo loader con le impostazioni specificate
	 *
	 * @param local indica se le risorse caricate da questa loader devono essere considerate locali
	 */
	public StreamLoader(boolean local) {
		super(false, local);
	}

	@Override
	public final void load(List<Key> keys, List<RequestSignature> load, Request request) {
		for(int i = 0; i < keys.size(); ++i) {
			Key key = keys.get(i);
			// A local loader takes sources whose enabled flag is false, and a non-local loader
			// takes those whose flag is true.
			if (key instanceof StreamSource && ((StreamSource)key).enabled != local) {
				// Only local loaders probe the size, which opens the stream an extra time.
				if (!key.hasSize() && local) {
					try {
						InputStream stream = ((StreamSource)key).openStream();
						Throwable primary = null;

						try {
							ImageDecoder.readImageSize(stream, key);
						} catch (Throwable error) {
							// The primary error is kept so that a failing close does not replace
							// it.
							primary = error;
							throw error;
						} finally {
							if (stream != null) {
								if (primary != null) {
									try {
										stream.close();
									} catch (Throwable ignored) {
									}
								} else {
									stream.close();
								}
							}

						}
					} catch (Exception ignore) {

					}
				}

				int sampleSize = 1;
				if (key.hasSize()) {
					sampleSize = key.getSampleSize(request);
				}

				load.add(new RequestSignature(sampleSize, key, null));
			}
		}

	}

	@Override
	public final Job createJob() {
		return new DrawableLoader() {
			@Override
			public final InputStream openStream(RequestSignature sig) throws IOException, InterruptedException, LoadException {
				// Each job opens its own stream, separate from the one used in load.
				return ((StreamSource)sig.key).openStream();
			}
		};
	}

	public static final class SaveStreamLoader extends StreamLoader {


		public SaveStreamLoader() {
			// This subclass treats its sources as local.
			super(true);
		}
	}

	public static final class PassStreamLoader extends StreamLoader {


		public PassStreamLoader() {
			// This subclass treats its sources as not local, so load never probes sizes for it.
			super(false);
		}
	}
}
