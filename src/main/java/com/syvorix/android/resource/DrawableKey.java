/*
 * Wraps a Drawable as a Key whose string is the drawable's toString(), optionally loading the
 * drawable first from a resource id.
 */
package com.syvorix.android.resource;

import android.graphics.drawable.Drawable;

import com.syvorix.android.application.BaseApplication;
import com.syvorix.android.core.Key;

public final class DrawableKey extends Key {
	public final Drawable drawable;

	public DrawableKey(int drawableId) {
		this(BaseApplication.getInstance().getResources().getDrawable(drawableId));
	}

	public DrawableKey(Drawable drawable) {
		super(drawable.toString());
		// Unless both intrinsic sizes are positive, width and height stay -1 and hasSize() reports
		// false.
		if (drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0)
			setSize(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		this.drawable = drawable;
	}
}
