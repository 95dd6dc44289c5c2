/*
 * Cross-fades an ImageView from its current drawable to a new one by wrapping both in a two-layer
 * TransitionDrawable that fades over 200 ms. 400 ms after the start, the plain target replaces the
 * wrapper, but only if the view still shows that wrapper. A view already showing a wrapper is
 * treated as showing its second layer, so chained calls fade from the last target. Null drawables
 * become transparent layers, and the intrinsic size follows the target.
 */
package com.syvorix.android.drawable;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

@SuppressWarnings({"WeakerAccess", "InnerClassMayBeStatic", "BooleanMethodIsAlwaysInverted"})
public final class TransitionImageDrawable extends TransitionDrawable {
	// The drawable as passed, which may be null, unlike layer 1, which holds a transparent
	// placeholder in that case; finishTransition and the intrinsic sizes read this field.
	private final Drawable target;

	private TransitionImageDrawable(@Nullable Drawable old, @Nullable Drawable target) {
		super(new Drawable[]{orEmpty(old), orEmpty(target)});
		this.target = target;
	}


	@NonNull
	private static Drawable orEmpty(@Nullable Drawable drawable) {
		return drawable == null ? new ColorDrawable(Color.TRANSPARENT) : drawable;
	}


	public static void setImageAnimated(@NonNull ImageView imageView, @Nullable Drawable target, boolean animate) {
		Drawable old = imageView.getDrawable();
		if (old instanceof TransitionImageDrawable)
			old = ((TransitionImageDrawable) old).getDrawable(1);
		// If the same drawable is already the target (including both null), nothing changes, so
		// repeating a call during a fade does not restart it.
		if (old != target) {
			if (animate &&
					canCrossFade(target) &&
					canCrossFade(old)) {
				final TransitionImageDrawable transitionImageDrawable = new TransitionImageDrawable(old, target);
				transitionImageDrawable.setCrossFadeEnabled(true);
				transitionImageDrawable.startTransition(200);
				// The delay is twice the fade length, so the fade has finished before the swap;
				// finishTransition leaves the view alone if a later call installed something else.
				imageView.postDelayed(() -> finishTransition(imageView, transitionImageDrawable), 200 + 200);
				imageView.setImageDrawable(transitionImageDrawable);
			} else imageView.setImageDrawable(target);
		}
	}


	private static void finishTransition(ImageView imageView, TransitionImageDrawable transitionImageDrawable) {
		if (imageView.getDrawable() == transitionImageDrawable) imageView.setImageDrawable(transitionImageDrawable.target);
	}

	private static boolean canCrossFade(@Nullable Drawable d) {
		if (d == null) return false;
		// Above API 23 (M) any non-null drawable can be cross-faded; on older versions only one
		// with a constant state can.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) return true;
		else return d.getConstantState() != null;
	}

	/**
	 * This overriding of {@link #getIntrinsicHeight()} and {@link #getIntrinsicWidth()} results in
	 * correct behaviour for {@link ImageView}, which is to call the target's width / height.
	 */
	@Override
	public final int getIntrinsicHeight() {
		// Height and width both report 0 when the target is null.
		return target == null ? 0 : target.getIntrinsicHeight();
	}

	@Override
	public final int getIntrinsicWidth() {
		return target == null ? 0 : target.getIntrinsicWidth();
	}
}
