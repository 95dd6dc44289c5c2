package com.syvorix.android.image2;

import android.graphics.drawable.Drawable;

import com.syvorix.android.image.ImageLoaderEngine;
import com.syvorix.android.core.Job;
import com.syvorix.android.core.LoadException;
import com.syvorix.android.core.LoadResult;
import com.syvorix.android.core.RequestSignature;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Base loader class that handles all data consumers and image decoding, while still
 * allowing customization of input stream opening.<br>
 * Every class which needs to read and decode some data, should extend this class and implement
 * {@link #openStream(RequestSignature)} to return the input stream for that image key.
 */
public abstract class DrawableLoader extends Job {
	public final List<DataConsumer> listeners = new ArrayList<>(1);

	protected abstract InputStream openStream(RequestSignature signature) throws IOException, InterruptedException, LoadException;

	protected void onLoadComplete() {}

	@Override
	public final LoadResult run(ImageLoaderEngine engine, RequestSignature signature)
			throws LoadException {
		boolean error = true;
		try {
			try {
				// All consumers are started before the stream opens. If one start throws, the
				// later consumers are never started.
				for(int i = 0; i < listeners.size(); i++) {
					listeners.get(i).start();
				}

				Drawable dr;
				// The tee stream is closed before the result is checked, even when decoding
				// throws.
				try(TeeInputStream teeIs = new TeeInputStream(openStream(signature), listeners)) {
					dr = ImageDecoder.decodeStream(teeIs, signature.key.getConfig(), signature.sampleSize);
				}
				if(dr == null)
					throw new LoadException("Drawable decode error for imageInfo = " + signature);

				error = false;

				return new LoadResult(signature, dr);
			}catch(LoadException e) {
				throw e;
			}catch(Exception e) {
				throw new LoadException(e);
			}
		}finally {
			for(int i = 0; i < listeners.size(); i++) {
				try {
					DataConsumer l = listeners.get(i);
					// Only started consumers receive onFinish. A throwing consumer is printed and
					// skipped so the others and onLoadComplete still run.
					if(l.started)
						l.onFinish(!error);
				}catch(Throwable e) {
					e.printStackTrace();
				}
			}

			onLoadComplete();
		}
	}
}
