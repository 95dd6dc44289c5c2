/*
 * Shows one cell of an image treated as a grid of columns and rows. The image is scaled to cover
 * the view plus the spacing between cells, and shifted to a fractional column and row position.
 * Observable values for grid shape, position, alpha and saturation all notify this view. It
 * handles each change on the main thread, either recomputing the image matrix or updating alpha or
 * the colour filter. The matrix is computed only after the first frame change and only while a
 * drawable is present, matrix control is on and the scale type is MATRIX.
 */
package com.syvorix.android.design.view;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.syvorix.android.image2.AsyncImageView;
import com.syvorix.android.util.MainThread;
import com.syvorix.observable.ValueListener;
import com.syvorix.observable.api.ReadableValue;
import com.syvorix.observable.transform.BindableValue;
import com.syvorix.util.MathUtils;

public final class MatrixScaleImageView extends AsyncImageView implements ValueListener<Object> {

    /**
     * Column position, fractional, clamped in updateImageMatrix to 0 through columnCount - 1;
     * verticalPosition below does the same for rows.
     */
    private final BindableValue<Float> horizontalPosition = new BindableValue<>(0f);
    private final BindableValue<Integer> verticalSpacing = new BindableValue<>(0);
    private final BindableValue<Integer> rowCount = new BindableValue<>(1);
    private final BindableValue<Integer> horizontalSpacing = new BindableValue<>(0);
    private final BindableValue<Integer> columnCount = new BindableValue<>(1);
    private final BindableValue<Float> verticalPosition = new BindableValue<>(0f);
    private final BindableValue<Float> saturation = new BindableValue<>(1f);
    private final BindableValue<Float> alpha = new BindableValue<>(1f);

    /**
     * Created on the first saturation change and reused after that.
     */
    private ColorMatrix colorMatrix;
    private boolean controlMatrixEnabled = true;
    /**
     * Last saturation applied; it starts at 1, so the default value sets no filter.
     */
    private float currentSaturation = 1f;
    /**
     * Set by the first frame change; before that the view size is unknown and the matrix is not
     * computed.
     */
    private boolean hasLaidOut = false;
    /**
     * Reused for every matrix computation.
     */
    private final Matrix imageMatrix = new Matrix();

    public MatrixScaleImageView(Context context) {
        super(context);

        this.setScaleType(ScaleType.MATRIX);

        horizontalPosition.getOrCreateListeners().addStrongListener(this);
        verticalSpacing.getOrCreateListeners().addStrongListener(this);
        rowCount.getOrCreateListeners().addStrongListener(this);
        horizontalSpacing.getOrCreateListeners().addStrongListener(this);
        columnCount.getOrCreateListeners().addStrongListener(this);
        verticalPosition.getOrCreateListeners().addStrongListener(this);
        saturation.getOrCreateListeners().addStrongListener(this);
        alpha.getOrCreateListeners().addStrongListener(this);
    }

    /**
     * Sets whether the image matrix is computed from the grid state
     */
    public final void setControlMatrix(boolean value) {
        // Takes effect at the next recompute, not immediately.
        this.controlMatrixEnabled = value;
    }

    private void updateImageMatrix(int width, int height) {
        if (!this.controlMatrixEnabled) return;
        if (this.getScaleType() != ScaleType.MATRIX) return;

        if (!this.hasLaidOut) {
            return;
        }
        Drawable drawable = this.getDrawable();
        if (drawable == null) {
            return;
        }

        Matrix matrix = this.imageMatrix;
        int dw = drawable.getIntrinsicWidth();
        int dh = drawable.getIntrinsicHeight();

        int columns = columnCount.getValue();
        int colsSpacing = horizontalSpacing.getValue();
        int rows = rowCount.getValue();
        int rowsSpacing = verticalSpacing.getValue();
        float rowNum = MathUtils.clamp(0, rows - 1, verticalPosition.getValue());
        float colNum = MathUtils.clamp(0, columns - 1, horizontalPosition.getValue());
        float dwFloat = dw;
        float dhFloat = dh;
        // Cover scale: the image must span the view plus the gaps between cells in both
        // directions, so the larger ratio wins. For a 100×100 view, a 100×300 image, 3 rows, 1
        // column and no spacing, the result is max(100/300, 100/100) = 1.
        float scale = Math.max((height + (rows - 1) * rowsSpacing) / dhFloat, (width + (columns - 1) * colsSpacing) / dwFloat);
        // Centring the drawable on the origin lets the scale and the final translation work from
        // its centre.
        matrix.setTranslate(-dwFloat / 2f, -dhFloat / 2f);
        matrix.postScale(scale, scale, 0f, 0f);

        // A step spreads the scaled overflow over the gaps between cells, and a single cell does
        // not move. In the example, verticalStep is (300 - 100) / 2 = 100.
        float horizontalStep = columns < 2 ? 0f : (scale * dwFloat - width) / (columns - 1);
        float verticalStep = rows < 2 ? 0f : (scale * dhFloat - height) / (rows - 1);

        // Position 0 aligns the leading edge and the last position the trailing edge. In the
        // example, row 0 translates by 50 + 100 = 150, so the image spans 0 to 300. Row 2 gives 50
        // + 100 - 200 = -50, which shows image rows 200 to 300.
        matrix.postTranslate(width / 2f + ((columns - 1) / 2f) * horizontalStep - (horizontalStep * colNum), height / 2f + ((rows - 1) / 2f) * verticalStep - (verticalStep * rowNum));
        this.setImageMatrix(matrix);
    }

    @Override
    public final boolean setFrame(int l, int t, int r, int b) {
        // Only an actual bounds change recomputes the matrix, using the size of the new frame.
        boolean change = super.setFrame(l, t, r, b);
        if (change) {
            this.hasLaidOut = true;
            this.updateImageMatrix(r - l, b - t);
        }

        return change;
    }

    @Override
    public final void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // A new drawable has its own intrinsic size, so the matrix is recomputed.
        this.updateImageMatrix(this.getWidth(), this.getHeight());
    }

    @Override
    public final void setImageResource(int resId) {
        super.setImageResource(resId);
        this.updateImageMatrix(this.getWidth(), this.getHeight());
    }

    @Override
    public final void setImageURI(Uri uri) {
        super.setImageURI(uri);
        this.updateImageMatrix(this.getWidth(), this.getHeight());
    }

    @Override
    public final boolean canReuseBitmap() {
        // Reuse is allowed only while saturation is 1, on top of the superclass's own condition.
        return saturation.getValue() == 1f && super.canReuseBitmap();
    }

    @Override
    public final int adjustWidth(int in) {
        // Example: 4 columns and 9 px spacing add (int) sqrt(36) = 6 px; zero or negative input,
        // and modes without matrix control, come back unchanged.
        return in > 0 && controlMatrixEnabled && getScaleType() == ScaleType.MATRIX ? in + (int) Math.sqrt(columnCount.getValue() * horizontalSpacing.getValue()) : in;
    }

    @Override
    public final int adjustHeight(int in) {
        return in > 0 && controlMatrixEnabled && getScaleType() == ScaleType.MATRIX ? in + (int) Math.sqrt(rowCount.getValue() * verticalSpacing.getValue()) : in;
    }

    @Override
    public final void onDataChanged(ReadableValue<?> field, Object oldValue, Object newValue, boolean forced) {
        // Handling is routed through the main thread, where view state is changed.
        MainThread.runOnMainThread(this, () -> onStateChanged(field), false);
    }

    private void onStateChanged(ReadableValue<?> field) {
        if (field == columnCount || field == verticalPosition
                || field == horizontalSpacing || field == rowCount
                || field == horizontalPosition || field == verticalSpacing) {
            updateImageMatrix(getWidth(), getHeight());

        } else if (field == alpha) {
            setAlpha(alpha.getValue());

        } else if (field == saturation) {
            float sat = saturation.getValue();
            // Only a real change rebuilds the filter; going back to 1 applies an identity filter
            // rather than removing it.
            if (currentSaturation != sat) {
                currentSaturation = sat;
                if (colorMatrix == null) colorMatrix = new ColorMatrix();
                colorMatrix.setSaturation(sat);
                setColorFilter(new ColorMatrixColorFilter(colorMatrix));
            }
        }
    }

}
