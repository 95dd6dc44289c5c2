/*
 * Builds a vertical tile for one search result: an image and a one-line label with equal flexible
 * space above the image and between image and label. Both child views are exposed so callers can
 * bind content into them. A nested long-click listener calls prepare on the tile's action with the
 * view's context.
 */
package com.syvorix.fast.ui;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;

import com.syvorix.android.design.view.BindableTextView;
import com.syvorix.android.design.view.MatrixScaleImageView;
import com.syvorix.android.core.RequestGroup;
import com.syvorix.android.resource.DrawableKey;
import com.syvorix.android.util.Dimens;
import com.syvorix.android.util.ViewPaddingKt;
import com.syvorix.fast.R;
import com.syvorix.fast.search.action.SearchAction;

/**
 * View used to draw a single [SearchAction] item.
 */
public final class ResultItemView extends LinearLayout {
    /**
     * 96 dp converted to pixels once, when the class is initialized.
     */
    private static final int imageSize = Dimens.dpToPx(96);
    /**
     * Passed to a constructor that ignores its byte argument.
     */
    public static final ConstructorMarker MARKER = new ConstructorMarker((byte) 0);
    public static final int getImageSize() {
        return imageSize;
    }
    public final MatrixScaleImageView imageView;
    public final BindableTextView labelView;

    public ResultItemView(Context context) {
        super(context);
        Intrinsics.checkParameterIsNotNull(context, "context");
        imageView = new MatrixScaleImageView(context);
        labelView = new BindableTextView(context);
        // Bottom gravity keeps the label at the tile's bottom edge when the content is shorter
        // than the tile.
        setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // Vertical: space, image, space, label, from top to bottom.
        setOrientation(VERTICAL);
        // Circular dark background drawable behind the whole tile.
        setBackgroundResource(R.drawable.item_background_circular_dark);
        // Zero height with weight 1, so this and the second space share the leftover height
        // equally.
        addView(new Space(context), new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
        MatrixScaleImageView image = imageView;
        ViewPaddingKt.setPaddingAll(image, Dimens.dp4);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // A transparent ColorDrawable is shown while loading. Reusing it for the empty state
        // means nothing visible appears in either case.
        image.setOnLoadingImage(new RequestGroup(new DrawableKey(new ColorDrawable(Color.TRANSPARENT))));
        image.setOnEmptyImage(image.getOnLoadingImage());
        addView(image);
        // Second weighted space, between image and label.
        addView(new Space(context), new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
        BindableTextView label = labelView;
        label.setTextColor(Color.WHITE);
        label.setGravity(Gravity.CENTER_HORIZONTAL);
        label.setEllipsize(TextUtils.TruncateAt.END);
        // One line, ellipsized at the end, so long titles never change the tile height.
        label.setMaxLines(1);
        label.setTextSize(12.0f);
        ViewPaddingKt.setPaddingBottom(label, Dimens.dp8);
        ViewPaddingKt.setPaddingHorizontal(label, Dimens.dp1);
        // At least 72 dp wide, so very short labels still give the tile some width.
        label.setMinWidth(Dimens.dpToPx(72));
        addView(label);
    }

    /**
     * Long-click listener that prepares the given [SearchAction].
     */
    public static final class ItemLongClickListener implements OnLongClickListener {
        final ResultItemView resultItemView;

        /**
         * Holds the view only to read its context when the long click happens.
         */
        public ItemLongClickListener(ResultItemView resultItemView, SearchAction action) {
            this.resultItemView = resultItemView;
            this.action = action;
        }

        final SearchAction action;

        @Override
        public final boolean onLongClick(View v) {
            Context context = resultItemView.getContext();
            Intrinsics.checkExpressionValueIsNotNull(context, "context");
            // Returning true consumes the long click.
            action.prepare(context);
            return true;
        }
    }

    public static final class ConstructorMarker {
        private ConstructorMarker() {}

        /**
         * The byte argument is ignored; it only selects this public constructor.
         */
        public ConstructorMarker(byte ignored) {
            this();
        }
    }
}
