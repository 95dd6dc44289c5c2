/*
 * Stores loaded images in a DiskLruCache and serves them back from it. The cache opens
 * asynchronously on the engine executor, and every access goes through getCache, which waits on
 * the gate until that attempt has finished. Entries are written in one of two ways: raw bytes
 * stream in through the DataConsumer from createFetcher, or a finished bitmap is re-encoded in
 * onResult. Both writers hold a KeyedLocks lock on the entry name while editing. load checks
 * whether a snapshot exists, reading the image size when it is unknown, and each job reopens the
 * snapshot to feed the decoder. Entry names come from hashKey, and the maximum size follows the
 * observed size value.
 */
package com.syvorix.android.cache;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;

import com.syvorix.android.image.ImageLoaderEngine;
import com.syvorix.android.image.ResourceIds;
import com.syvorix.android.resource.ResourceIdKey;
import com.syvorix.android.core.Job;
import com.syvorix.android.core.Key;
import com.syvorix.android.core.LoadException;
import com.syvorix.android.core.LoadResult;
import com.syvorix.android.core.Request;
import com.syvorix.android.core.RequestSignature;
import com.syvorix.android.core.ResourceLoader;
import com.syvorix.android.image2.DataConsumer;
import com.syvorix.android.image2.DrawableLoader;
import com.syvorix.android.image2.ImageDecoder;
import com.syvorix.android.image2.Logs;
import com.syvorix.android.util.KeyedLocks;
import com.syvorix.android.util.TaskExecutor;
import com.syvorix.android.application.BaseApplication;
import com.syvorix.android.preference.typed.LongSharedPreference;
import com.syvorix.util.Gate;
import com.syvorix.util.PooledBufferInputStream;
import com.syvorix.util.StringBuilderPool;
import com.syvorix.observable.ValueListener;
import com.syvorix.observable.api.MutableValue;
import com.syvorix.observable.api.ReadableValue;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Random;

public final class DiskCacheLoader extends ResourceLoader implements ValueListener {

	/**
	 * Indica la dimensione della cache (in byte)
	 */
	public static final MutableValue<Long> diskCacheSize = new LongSharedPreference(
			PreferenceManager.getDefaultSharedPreferences(BaseApplication.getInstance()),
			BaseApplication.getInstance().getString(ResourceIds.StringIds.imageloader_preference_disk_cache_size),
			262144000L);
	/**
	 * A five-byte scratch area shared by every instance; appendEncoded synchronizes on it before
	 * use.
	 */
	private static final byte[] encodeBuffer;
	/**
	 * Serializes edits of the same entry name between the fetcher and onResult.
	 */
	private final KeyedLocks keyLocks;
	private final Gate cacheReady;
	private ReadableValue<Long> cacheSizeSource;
	/**
	 * Stays null until openCache succeeds, and is assigned on the executor thread.
	 */
	private DiskLruCache diskCache;
	private final File cacheDir;

	static {
		encodeBuffer = new byte[5];
	}

	public DiskCacheLoader(ReadableValue<Long> cacheSize, File cacheDir) {
		super(false, true);
		this.keyLocks = new KeyedLocks();
		this.cacheReady = new Gate((byte) 0);
		this.cacheSizeSource = cacheSize;
		this.cacheDir = cacheDir;
		// The listener is registered before the cache exists; onDataChanged ignores changes until
		// diskCache is set.
		cacheSize.getObservers().addListener(this);

		TaskExecutor.execute(ImageLoaderEngine.getExecutor(), () -> openCache(cacheDir, cacheSize));
	}

	private void openCache(File dir, ReadableValue<Long> sizeValue) {
		try {
			// One value per entry, which is why every stream here uses index 0.
			diskCache = DiskLruCache.open(dir, 1, 1, sizeValue.getValue());
		} catch (IOException e) {
			// Thrown on the executor thread while diskCache stays null; waiting callers then fail
			// in getCache.
			throw new IllegalStateException("Cannot create disk cache", e);
		} finally {
			// Opened after diskCache is assigned, so a caller passing getCache's await sees the
			// instance; opened on failure too, where getCache then throws instead of waiting.
			cacheReady.open();
		}
	}

	/**
	 * Codifica 5 byte in 8 caratteri base32
	 */
	private static void encodeGroup(StringBuilder builder, byte b1, byte b2, byte b3, byte b4, byte b5) {
		final int a0 = ((int) b1) & 0xFF;
		final int a1 = ((int) b2) & 0xFF;
		final int a2 = ((int) b3) & 0xFF;
		final int a3 = ((int) b4) & 0xFF;
		final int a4 = ((int) b5) & 0xFF;
		// The 40 input bits are split into eight 5-bit indexes, most significant first, and each
		// index is looked up in the 32-character alphabet. For example, bytes FF 00 00 00 00 give
		// index 31 ('v'), then (7<<2)|0 = 28 ('s'), then six zeros, producing "vs000000".
		builder.append("0123456789abcdefghijklmnopqrstuv".charAt(a0 >>> 3));
		builder.append("0123456789abcdefghijklmnopqrstuv".charAt(((a0 & 7) << 2) | (a1 >>> 5)));
		builder.append("0123456789abcdefghijklmnopqrstuv".charAt((a1 >>> 1) & 31));
		builder.append("0123456789abcdefghijklmnopqrstuv".charAt(((a1 & 1) << 4) | (a2 >>> 4)));
		builder.append("0123456789abcdefghijklmnopqrstuv".charAt((a2 & 15) << 1 | (a3 >>> 7)));
		builder.append("0123456789abcdefghijklmnopqrstuv".charAt((a3 >>> 2) & 31));
		builder.append("0123456789abcdefghijklmnopqrstuv".charAt(((a3 & 3) << 3) | (a4 >>> 5)));
		builder.append("0123456789abcdefghijklmnopqrstuv".charAt(a4 & 31));
	}

	/**
	 * Codifica in base32 i byte non nulli di ogni carattere della stringa
	 */
	private static void appendEncoded(StringBuilder builder, String str) {
		// The lock is needed because encodeBuffer is static and shared by every caller.
		synchronized (encodeBuffer) {
			int cnt = 0;

			for(int i = 0; i < str.length(); ++i) {
				// Each char is split into its nonzero bytes, low byte first. A char of 0x41 yields
				// one byte, a char of 0x0141 yields 0x41 and then 0x01, and a char of 0 yields
				// none.
				for(int bits = str.charAt(i); bits > 0; bits >>>= 8) {
					encodeBuffer[cnt++] = (byte)(bits & 255);
					// Each full set of five bytes is flushed as one eight-character group.
					if (cnt >= encodeBuffer.length) {
						encodeBytes(builder, encodeBuffer);
						cnt = 0;
					}
				}
			}

			// The leftover bytes are padded with zeros to five and encoded. When cnt is 0, this
			// appends a group of eight '0' characters.
			if (cnt >= 0) {
				while(cnt < encodeBuffer.length) {
					encodeBuffer[cnt++] = 0;
				}

				encodeBytes(builder, encodeBuffer);
			}

		}
	}

	private static void encodeBytes(StringBuilder builder, byte[] data) {
		// With the five-byte buffer this loop runs once; the index checks pad a shorter tail with
		// zeros.
		for(int index = 0; index < data.length; index += 5) {
			byte b0 = data[index];
			byte b1 = index + 1 < data.length ? data[index + 1] : 0;
			byte b2 = index + 2 < data.length ? data[index + 2] : 0;
			byte b3 = index + 3 < data.length ? data[index + 3] : 0;
			byte b4 = index + 4 < data.length ? data[index + 4] : 0;
			encodeGroup(builder, b0, b1, b2, b3, b4);
		}
	}

	/**
	 * Genera il nome (al massimo 64 caratteri) della voce in cache per la chiave specificata
	 */
	private static String hashKey(String key) {
		final StringBuilder builder = StringBuilderPool.pool.acquire();

		String hashed;
		try {
			int hash = key.hashCode();
			// The four bytes of String.hashCode go in big-endian order, followed by a zero byte.
			encodeGroup(builder, (byte)(hash >>> 24), (byte)(hash >>> 16 & 255), (byte)(hash >>> 8 & 255), (byte)(hash & 255), (byte)0);
			// Exactly eight characters are expected, which holds only if the pooled builder comes
			// out empty.
			if (builder.length() != 8) {
				throw new IllegalStateException();
			}

			// The eighth character always comes from the zero fifth byte, so it is always '0';
			// dropping it leaves a seven-character hash prefix.
			builder.deleteCharAt(builder.length() - 1);
			appendEncoded(builder, key);
			if (builder.length() > 64) {
				// Trimming removes random characters after the prefix until 64 remain. Seeding
				// with the first encoded character makes a given builder content always trim the
				// same way, so load, the fetcher and onResult agree on the name.
				Random random = new Random(builder.charAt(7));

				do {
					builder.deleteCharAt(7 + random.nextInt(builder.length() - 7));
				} while (builder.length() > 64);
			}

			hashed = builder.toString();
		} finally {
			StringBuilderPool.pool.release(builder);
		}

		return hashed;
	}

	private DiskLruCache getCache() throws InterruptedException {
		cacheReady.await();
		DiskLruCache cache = diskCache;
		if (cache == null) {
			throw new IllegalStateException();
		}

		return cache;
	}

	@Override
	public final DataConsumer createFetcher(final RequestSignature sig) {
		// Only untransformed signatures are written raw; a null return means no fetcher is used.
		if (sig.transformation == null) {
			final String key = hashKey(sig.key.key);
			return new DataConsumer() {
				private OutputStream stream;
				private DiskLruCache.Editor editor;

				@Override
				public final void onStart() throws IOException {
					// The lock is released only in onFinish, so it stays held until onFinish runs,
					// including after onStart throws.
					keyLocks.lock(key);

					try {
						editor = getCache().edit(key);
						stream = editor.newOutputStream(0);
					} catch (Throwable t) {
						if (stream != null) {
							stream.close();
							stream = null;
						}

						if (editor != null) {
							editor.abort();
							editor = null;
						}

						// IOException and runtime exceptions are rethrown as they are. Anything
						// else, such as InterruptedException from getCache, is wrapped.
						if (t instanceof IOException) {
							throw (IOException)t;
						}

						if (t instanceof RuntimeException) {
							throw (RuntimeException)t;
						}

						throw new RuntimeException(t);
					}

				}

				@Override
				public final void onData(byte[] data, int position, int len) throws IOException {
					stream.write(data, position, len);
				}

				@Override
				public final void onData(int b) throws IOException {
					stream.write(b);
				}

				@Override
				public final void onFinish(boolean completed) {
					try {
						if (stream != null) {
							stream.close();
						}

						// Only completed data is committed; otherwise abortUnlessCommitted in the
						// finally block discards the edit.
						if (completed && editor != null) {
							editor.commit();
						}
					} catch (IOException error) {
						Logs.warn("Error while " + (completed ? "saving" : "aborting saving for") + " resource " + sig.key, error);
					} finally {
						// Runs on every path, whether or not the data was completed or closing
						// failed. The entry's lock is released only after the editor is done.
						if (editor != null) {
							editor.abortUnlessCommitted();
						}
						keyLocks.unlock(key);
					}

				}
			};
		} else {
			return null;
		}
	}

	@Override
	public final void onResult(LoadResult result) {
		// This uses the same entry name as the fetcher, so whichever writer finishes last replaces
		// the entry, while keyLocks keeps the two from editing at the same time.
		if (result.drawable instanceof BitmapDrawable && result.request.transformation == null) {
			String key = hashKey(result.request.key.key);
			Bitmap bitmap = ((BitmapDrawable)result.drawable).getBitmap();
			keyLocks.lock(key);
			DiskLruCache.Editor editor = null;

			try {
				try {
					editor = getCache().edit(key);
					OutputStream stream = editor.newOutputStream(0);

					try {
						// Re-encoded as WEBP at quality 90. A failure here is not logged and leads
						// to editor.abort().
						bitmap.compress(Bitmap.CompressFormat.WEBP, 90, stream);
						// The stream is closed before commit so the encoded bytes are flushed
						// first.
						stream.close();
						editor.commit();
					} catch (Exception error) {
						// If this close throws IOException, the outer catch logs it.
						stream.close();
						editor.abort();
					}

				} catch (IOException | InterruptedException error) {
					Logs.warn("Error while saving resource " + result.request.key, error);
				}
			} finally {

				try {
					if (editor != null) {
						editor.abortUnlessCommitted();
					}
				} finally {
					keyLocks.unlock(key);
				}
			}
		}
	}

	@Override
	public final void load(List<Key> keys, List<RequestSignature> load, Request request) {

		for(int i = 0; i < keys.size(); ++i) {
			Key key = keys.get(i);
			// Resource-id keys are skipped here and left to the resource loader.
			if (!(key instanceof ResourceIdKey)) {
				String hash = hashKey(key.key);

				try {
					// The snapshot is used only to test for the entry and to read its size. It is
					// closed in the finally block, and the job opens a new one.
					DiskLruCache.Snapshot snapshot = getCache().get(hash);
					if (snapshot != null) {
						try {
							if (!key.hasSize()) {
								// Wrapped, since the snapshot's file stream can't reset; closing the
								// wrapper returns its buffer to the pool.
								try (InputStream sizeStream = new PooledBufferInputStream(snapshot.getInputStream(0))) {
									ImageDecoder.readImageSize(sizeStream, key);
								}
							}

							// When the size could not be read, the sample size stays at 1.
							int sampleSize = 1;
							if (key.hasSize()) {
								sampleSize = key.getSampleSize(request);
							}

							load.add(new RequestSignature(sampleSize, key, null));
						} finally {
							snapshot.close();
						}
					}
				} catch (IOException | InterruptedException error) {
					// A failure only skips this key; the other keys are still checked.
					Logs.warn("An error occurred while getting DiskCacheSnapshot for resource " + key, error);
				}
			}
		}

	}

	@Override
	public final Job createJob() {
		return new DrawableLoader() {
			// Each job instance holds one snapshot from openStream until onLoadComplete closes it.
			private DiskLruCache.Snapshot snapshot;

			@Override
			public final InputStream openStream(RequestSignature sig) throws LoadException, IOException, InterruptedException {
				Key key = sig.key;
				String hash = hashKey(key.key);
				this.snapshot = getCache().get(hash);
				if (this.snapshot == null) {
					// The entry can be evicted between load and the job running.
					throw new LoadException("Resource " + key + " no longer in cache");
				} else {
					return new PooledBufferInputStream(this.snapshot.getInputStream(0));
				}
			}

			@Override
			public final void onLoadComplete() {
				if (this.snapshot != null) {
					this.snapshot.close();
				}

			}
		};
	}

	@Override
	public final void onDataChanged(ReadableValue source, Object oldValue, Object newValue, boolean forced) {
		// Before openCache finishes, changes are ignored; open reads the current value itself. The
		// new size is taken from cacheSizeSource, not from newValue.
		DiskLruCache cache = diskCache;
		if (cache != null) {
			cache.setMaxSize(cacheSizeSource.getValue());
		}
	}
}
