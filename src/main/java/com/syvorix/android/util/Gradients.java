/*
 * Builds a drawable that fades black from fully transparent at the top edge to full opacity at the
 * bottom edge, with alpha rising along a cubic curve. The colour stops are computed once when the
 * drawable is created. An abstract PaintDrawable subclass supplies the LinearGradient through a
 * shader factory. That factory caches the last shader and rebuilds it only when the size changes.
 */
package com.syvorix.android.util;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;

import com.syvorix.util.MathUtils;

/**
 * Contiene factory di gradients
 */
public final class Gradients {


    @SuppressLint("RtlHardcoded")
    public static Drawable createGradientDrawable() {
        int size = 16;
        float xA = 0f;
        float yA = 0f;
        float xB = 0f;
        float yB = 1f;
        // At least two stops are needed, because the fraction below divides by size - 1 and a
        // LinearGradient needs two colours.
        size = Math.max(size, 2);
        final int[] colors = new int[size];
        int color = Color.BLACK;
        int alpha = Color.alpha(color);
        final int r = Color.red(color);
        final int g = Color.green(color);
        final int b = Color.blue(color);
        float start = 0f;
        float end = 1f;
        for (int i = 0; i < size; ++i) {
            // Spreads the stops evenly, so stop i sits at i / 15: the first is 0 and the last is
            // 1.
            float frac = i * 1f / (size - 1); //Fraction in [0,1]
            // Cubing the fraction keeps most of the top nearly transparent and steepens toward the
            // bottom; for stop 8, 8/15 ≈ 0.533 cubed gives ≈ 0.152.
            float alphaFraction = MathUtils.clamp(0, 1, start + (float) Math.pow(frac, 3f) * (end - start));
            // Scales the colour's own alpha, so for black (255) stop 8 gets (int)(0.152 × 255) =
            // 38.
            int alphaColor = (int) (alphaFraction * alpha);
            colors[i] = Color.argb(alphaColor, r, g, b);
        }

        return new ShaderPaintDrawable() {
            @Override
            protected Shader createShader(int width, int height) {
                // A vertical gradient at x = 0 from top to bottom; null positions spread the
                // colours evenly, and CLAMP extends the end colours past the edges.
                return new LinearGradient(width * xA, height * yA, width * xB, height * yB, colors, null, Shader.TileMode.CLAMP);
            }
        };
    }


    /**
     * Un paintdrawable che applica una shader
     */
    abstract static class ShaderPaintDrawable extends PaintDrawable {
        /**
         * Private, yet the anonymous subclass in createGradientDrawable can still call it because
         * it sits in the same outer class.
         */
        private ShaderPaintDrawable() {
            setShape(new RectShape());
            setShaderFactory(new ShapeDrawable.ShaderFactory() {
                /** Ultima shader */
                private Shader lastShader;
                /** Ultima larghezza utilizzata*/
                private int lastWidth;
                /** Ultima altezza utilizzata*/
                private int lastHeight;

                @Override
                public Shader resize(int width, int height) {
                    Shader ls = lastShader;
                    // Reuses the cached shader only when both width and height match the previous
                    // call; otherwise it records the new size and builds a fresh shader.
                    if (ls != null && width == lastWidth && lastHeight == height) {
                        return ls;
                    } else {
                        lastWidth = width;
                        lastHeight = height;
                        return lastShader = createShader(lastWidth, lastHeight);
                    }
                }
            });
        }

        /**
         * Crea la shader, richiamato da {@link ShapeDrawable.ShaderFactory#resize(int, int)} quando la dimensione cambia
         */
        protected abstract Shader createShader(int width, int height);
    }


}
