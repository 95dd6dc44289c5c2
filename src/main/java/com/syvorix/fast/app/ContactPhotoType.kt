/*
 * Loads contact photos for the image loader. The load method queues one signature per AvatarKey.
 * Each job parses the key's photo URI and opens it read-only through the application's content
 * resolver. It decodes the file into a bitmap and wraps it in a drawable tied to the application's
 * resources.
 */
package com.syvorix.fast.app

import android.content.res.AssetFileDescriptor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import com.syvorix.android.application.BaseApplication
import com.syvorix.android.core.Job
import com.syvorix.android.core.Key
import com.syvorix.android.core.LoadException
import com.syvorix.android.core.LoadResult
import com.syvorix.android.core.Request
import com.syvorix.android.core.RequestSignature
import com.syvorix.android.core.ResourceLoader
import com.syvorix.android.image.ImageLoaderEngine
import java.io.FileNotFoundException
import java.io.IOException

object ContactPhotoType : ResourceLoader(false, true) {

	override fun load(keys: List<Key>, toLoad: MutableList<RequestSignature>, request: Request) {
		for (r in keys) {
			if (r is AvatarKey) {
				toLoad.add(RequestSignature(1, r, null))
			}
		}
	}

	override fun createJob(): Job = ContactPhotoLoader()

	private class ContactPhotoLoader : Job() {
		override fun run(engine: ImageLoaderEngine, signature: RequestSignature): LoadResult {

			val uri = Uri.parse((signature.key as AvatarKey).photoUri)
			val image: Bitmap?

			var fd: AssetFileDescriptor? = null
			try {
				fd = BaseApplication.getInstance().contentResolver?.openAssetFileDescriptor(uri, "r")
						?: throw LoadException("Cannot get file descriptor")
				// A missing descriptor from either the resolver or the asset descriptor is turned
				// into a LoadException, not a null-pointer failure.
				image = BitmapFactory.decodeFileDescriptor(fd.fileDescriptor ?: throw LoadException("Cannot get file descriptor"), null, null)
			} catch (e: FileNotFoundException) {
				// A missing content entry surfaces as LoadException wrapping the original, so
				// callers deal with one failure type.
				throw LoadException(e)
			} finally {
				// Runs after success and failure alike; a close error is swallowed so it cannot
				// replace the decoded bitmap or the exception already being thrown.
				try {
					fd?.close()
				} catch (ignore: IOException) {
				}

			}

			return LoadResult(signature, BitmapDrawable(BaseApplication.getInstance().resources, image))
		}
	}
}
