package com.syvorix.android.image2;

import com.syvorix.android.core.Key;
import com.syvorix.android.core.LoadException;

import java.io.IOException;
import java.io.InputStream;

/**
 * A {@link StreamSource} is a special case of a {@link Key} which also knows the actual source
 * where it can open a stream from.
 */
public abstract class StreamSource extends Key {
	public boolean enabled;

	protected StreamSource() {
		// Every StreamSource passes null to the Key constructor.
		super(null);
	}

	/**
	 * Opens and returns an {@link InputStream} from this source key.
	 *
	 * @return The inputStream for this source key.
	 */
	public abstract InputStream openStream() throws IOException, InterruptedException, LoadException;
}
