/*
 * A Key carrying a mutable resource id; its key string is null.
 */
package com.syvorix.android.resource;

import com.syvorix.android.core.Key;

public final class ResourceIdKey extends Key {

	/**
	 * Id of this resource
	 */
	public int resourceId;

	protected ResourceIdKey() {
		super(null);
	}
}
