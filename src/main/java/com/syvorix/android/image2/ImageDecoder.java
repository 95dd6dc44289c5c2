package com.syvorix.android.image2;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PictureDrawable;

import com.syvorix.android.core.Key;
import com.syvorix.android.resource.ResourceIdKey;
import com.syvorix.android.util.ContentTypeSniffer;
import com.syvorix.android.application.BaseApplication;
import com.syvorix.util.BufferPool;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

import java.io.IOException;
import java.io.InputStream;

/**
 * This class groups together all those decode methods which decode an image file in order
 * for it to be displayed inside an ImageView (or everything which extends it)
 */
public final class ImageDecoder {

	/**
	 * Attempts to load a {@link Bitmap} from the specified {@link Resources resource} identified by an id.<br>
	 * If the operation cause an {@link OutOfMemoryError}, then it will be handled by also notifying {@link BaseApplication} and
	 * retrying by using an higher sampleSize.<br>
	 * <br>
	 * Note: this method should always be called on a thread that is allowed to block, as it may block for long period of time.
	 *
	 * @param res The {@link Resources} object containing the image data.
	 * @param imageInfo The {@link ResourceIdKey} which tells which resource we're interested in on the specified res.
	 * @param sampleSize The sample size to apply on the decoded bitmap
	 * @return a {@link Bitmap} object
	 */
	public static Bitmap loadBitmap(Resources res, ResourceIdKey imageInfo, int sampleSize) {
		// Retried only once, one sample size higher. A second OutOfMemoryError from the retry
		// propagates to the caller.
		try {
			return decodeBitmapFromResource(res, imageInfo, sampleSize);
		} catch (OutOfMemoryError e) {
			// Notifies the application before retrying so it can release memory that the retry may
			// need.
			BaseApplication.getInstance().onLowMemory();
			Logs.warn("OutOfMemoryError while loading from resource!", e);
			return decodeBitmapFromResource(res, imageInfo, sampleSize + 1);
		}
	}

	/**
	 * Attempts to load a {@link Drawable} from the provided {@link InputStream}.<br>
	 * If the operation cause an {@link OutOfMemoryError}, then it will be handled by also notifying {@link BaseApplication} and
	 * retrying by using an higher sampleSize.<br>
	 * <br>
	 * Note: this method should always be called on a thread that is allowed to block, as it may block for long period of time.
	 *
	 * @param is The {@link InputStream} to read data from.
	 * @param sampleSize The sample size to apply on the decoded bitmap
	 * @return a {@link Drawable} object
	 */
	public static Drawable decodeStream(InputStream is, Bitmap.Config config, int sampleSize) throws IOException, SVGParseException {
		// Retried only once, on the same stream object, with the sample size one higher. A second
		// OutOfMemoryError propagates to the caller.
		try {
			return decodeDrawableFromStream(is, config, sampleSize);
		} catch (OutOfMemoryError e) {
			BaseApplication.getInstance().onLowMemory();
			return decodeDrawableFromStream(is, config, sampleSize + 1);
		}
	}

	/**
	 * Reads the size of a bitmap from the given {@link InputStream}, and sets it as it imageKey's size
	 *
	 * @param is The inputStream to read from
	 * @param imageInfo the info to update with the actual size
	 * @throws IOException In case of read error
	 * @see Key#setSize(int, int)
	 */
	public static void readImageSize(InputStream is, Key imageInfo) throws IOException {
		// SVG content has no bitmap bounds to read, so imageInfo is left unchanged for it.
		String contentType = ContentTypeSniffer.guessContentTypeFromStream(is);
		boolean isSVG = "image/svg+xml".equalsIgnoreCase(contentType) || "application/xml".equalsIgnoreCase(contentType);
		if (isSVG)
			return;

		// The pooled buffer is returned in the finally block, even when decoding or reset throws,
		// and must not be kept after that.
		byte[] temp = BufferPool.acquire();
		try {
			BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
			decodeOptions.inTempStorage = temp;
			decodeOptions.inPreferredConfig = imageInfo.getConfig();
			// With inJustDecodeBounds no bitmap is allocated and only outWidth and outHeight are
			// filled in. If the bounds cannot be decoded they are -1, and that -1 is passed to
			// setSize as is.
			decodeOptions.inJustDecodeBounds = true;
			// Mark and reset leave the stream at its start for the real decode. The mark has no
			// limit, since headers with metadata or a thumbnail can be long; the stream must
			// support mark.
			is.mark(Integer.MAX_VALUE);
			BitmapFactory.decodeStream(is, null, decodeOptions);
			is.reset();
			imageInfo.setSize(decodeOptions.outWidth, decodeOptions.outHeight);
		} finally {
			BufferPool.release(temp);
		}
	}

	/**
	 * Decodes the bitmap from the specified resource of the given {@link Resources res} object<br>
	 * Note: this method should always be called on a thread that is allowed to block, as it may block for long period of time.
	 *
	 * @param res The {@link Resources} object containing the image data.
	 * @param imageInfo The {@link ResourceIdKey} which tells which resource we're interested in on the specified res.
	 * @param sampleSize The sample size to apply on the decoded bitmap
	 * @return a {@link Bitmap} object
	 */
	private static Bitmap decodeBitmapFromResource(Resources res, ResourceIdKey imageInfo, int sampleSize) {
		byte[] temp = BufferPool.acquire();
		try {
			//Decode as mutable
			BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
			// The decoded width and height are divided by the sample size, for example 2 turns
			// 800x600 into 400x300.
			decodeOptions.inSampleSize = sampleSize;
			decodeOptions.inPreferredConfig = imageInfo.getConfig();
			decodeOptions.inTempStorage = temp;
			// The bitmap is decoded mutable so it can be changed or drawn into after loading.
			decodeOptions.inMutable = true;
			// A resource that cannot be decoded gives null, which is returned unchanged.
			return BitmapFactory.decodeResource(res, imageInfo.resourceId, decodeOptions);
		} finally {
			BufferPool.release(temp);
		}
	}

	/**
	 * Decodes a {@link Drawable} from the specified {@link InputStream} using the given preferredConfig
	 * Note: this method should always be called on a thread that is allowed to block, as it may block for long period of time.
	 *
	 * @param is The {@link InputStream} containing the image data.
	 * @param preferredConfig The preferredConfig to use during decode
	 * @param sampleSize The sample size to apply on the decoded bitmap
	 * @return a {@link Drawable} object, or null if the bitmap couldn't be decoded
	 */
	private static Drawable decodeDrawableFromStream(InputStream is, Bitmap.Config preferredConfig, int sampleSize)
			throws IOException, SVGParseException {
		String contentType = ContentTypeSniffer.guessContentTypeFromStream(is);
		boolean isSVG = "image/svg+xml".equalsIgnoreCase(contentType) || "application/xml".equalsIgnoreCase(contentType);
		// The SVG branch ignores sampleSize and preferredConfig and takes no pooled buffer.
		if (isSVG) {
			SVG svg = SVG.getFromInputStream(is);
			return new PictureDrawable(svg.renderToPicture());
		}
		byte[] temp = BufferPool.acquire();
		try {
			//Decode as mutable
			BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
			decodeOptions.inSampleSize = sampleSize;
			decodeOptions.inPreferredConfig = preferredConfig;
			decodeOptions.inTempStorage = temp;
			decodeOptions.inMutable = true;
			Bitmap b = BitmapFactory.decodeStream(is, null, decodeOptions);
			// Null means the data could not be decoded. DrawableLoader turns this into a
			// LoadException.
			if (b == null)
				return null;
			return new BitmapDrawable(b);
		} finally {
			BufferPool.release(temp);
		}
	}
}
