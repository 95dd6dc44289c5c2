/*
 * Crops a loaded bitmap to its centered square and draws that square as an antialiased circle on a
 * new ARGB_8888 bitmap. A non-bitmap drawable, or any throwable while drawing, becomes a
 * LoadException. Instances match each other and share one hash code, so signatures using this
 * transformation compare equal.
 */
package com.syvorix.android.transform;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.syvorix.android.core.LoadException;
import com.syvorix.android.core.LoadResult;
import com.syvorix.android.core.Transformation;

public class CircleTransformation extends Transformation {
	@Override
	public final Drawable transform(LoadResult result) throws LoadException {
		if (!(result.getDrawable() instanceof BitmapDrawable)) {
			throw new LoadException();
		}
		try {
			final BitmapDrawable dr = (BitmapDrawable) result.getDrawable();
			final Bitmap source = dr.getBitmap();

			// The square's side is the shorter edge; for example, 200x120 gives size 120, x=40 and
			// y=0.
			final int size = Math.min(source.getWidth(), source.getHeight());
			final int x = (source.getWidth() - size) / 2;
			final int y = (source.getHeight() - size) / 2;

			final Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);

			final Canvas canvas = new Canvas(bitmap);
			final Paint paint = new Paint();
			final BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			if (x != 0 || y != 0) {
				// source isn't square, shift the shader to crop its center
				final Matrix matrix = new Matrix();
				// Translating by (-x,-y) maps the source point (x,y) to the square's origin, so
				// the circle samples the middle of the source.
				matrix.setTranslate(-x, -y);
				shader.setLocalMatrix(matrix);
			}
			paint.setShader(shader);
			paint.setAntiAlias(true);
			// The radius is half the side, so the circle touches all four edges and the corners
			// outside it are not painted.
			final float r = size / 2.0f;
			canvas.drawCircle(r, r, r, paint);

			return new BitmapDrawable(bitmap);
		} catch (Throwable e) {
			throw new LoadException(e);
		}
	}

	@Override
	public final boolean matches(Transformation t) {
		// Only an argument whose class is exactly CircleTransformation matches; a subclass does
		// not.
		return t != null && t.getClass() == CircleTransformation.class;
	}

	@Override
	public int hashCode() {
		return getClass().hashCode();
	}
}
