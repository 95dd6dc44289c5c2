/*
 * Loads application icons for the image loader. The load method queues one signature per AppKey
 * among the requested keys and ignores other key types. Each job then takes the icon for that
 * key's application info from the key's package manager.
 */
package com.syvorix.fast.app

import com.syvorix.android.core.Job
import com.syvorix.android.core.Key
import com.syvorix.android.core.LoadResult
import com.syvorix.android.core.Request
import com.syvorix.android.core.RequestSignature
import com.syvorix.android.core.ResourceLoader
import com.syvorix.android.image.ImageLoaderEngine

object AppIconType : ResourceLoader(false, true) {

	override fun load(keys: List<Key>, toLoad: MutableList<RequestSignature>, request: Request) {
		for (r in keys) {
			if (r is AppKey) {
				// Priority 1 with no extra data; every other key in the list is ignored.
				toLoad.add(RequestSignature(1, r, null))
			}
		}
	}

	override fun createJob(): Job = AppIconLoader()

	private class AppIconLoader : Job() {
		override fun run(engine: ImageLoaderEngine, signature: RequestSignature): LoadResult {
			val key = signature.key as AppKey
			return LoadResult(signature, key.app.packageManager.getApplicationIcon(key.app.applicationInfo))
		}
	}
}
