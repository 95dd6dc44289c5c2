/*
 * Horizontal LinearLayout row showing a bullet character in one TextView followed by a content
 * TextView. Both use the small text appearance and the secondary theme style. Callers set the
 * content text or restyle either part through the getters.
 */
package com.syvorix.android.views;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvorix.android.util.Dimens;
import com.syvorix.android.util.Themes;

public final class BulletItemView extends LinearLayout {
	
	private final TextView bulletPointView;
	private final TextView contentView;
	
	@SuppressWarnings("WeakerAccess")
	public BulletItemView(final Context context) {
		super(context);
		
		// The third argument is the default style attribute, giving small text.
		bulletPointView = new TextView(
				context, null, android.R.attr.textAppearanceSmall);
		Themes.applySecondaryStyle(bulletPointView);
		bulletPointView.setText("\u2022");
		bulletPointView.setGravity(Gravity.CENTER);
		// A minimum width keeps the centered bullet column at least Dimens.dp8 wide.
		bulletPointView.setMinWidth(Dimens.dp8);
		addView(bulletPointView);
		
		contentView = new TextView(
				context, null, android.R.attr.textAppearanceSmall);
		Themes.applySecondaryStyle(contentView);
		addView(contentView);
	}
	
	public final TextView getBulletPointView() {
		return bulletPointView;
	}
	
	public final TextView getContentView() {
		return contentView;
	}
}
