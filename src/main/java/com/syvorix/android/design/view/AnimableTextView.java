/*
 * Draws a TextView that crossfades between a start state and an end state held as extras maps.
 * setupViewInfoHolder records text size, layout and colour under fixed keys. While
 * animationProgress is not negative, onDraw interpolates size and colour between the two maps. It
 * then draws either the view's own text or one of the two captured layouts. setAnimationProgress
 * drives the animation by storing progress and invalidating, and touch handling works around an
 * exception on API 23.
 */
package com.syvorix.android.design.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.text.Layout;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.annotation.Keep;

import com.syvorix.android.design.info.ViewInfo;
import com.syvorix.android.util.ColorUtils;
import com.syvorix.util.MathUtils;

import java.util.Map;
import java.util.Objects;

public class AnimableTextView extends TextView {

    private static final String EXTRA_TEXT_COLOR = "com.syvorix.android.design.view.AnimableTextView.EXTRA_TEXT_COLOR";
    private static final String EXTRA_LAYOUT = "com.syvorix.android.design.view.AnimableTextView.EXTRA_LAYOUT";
    private static final String EXTRA_TEXT_SIZE = "com.syvorix.android.design.view.AnimableTextView.EXTRA_TEXT_SIZE";

    // Negative until an animation sets it, so the view starts with normal drawing.
    private float animationProgress = -1;
    /**
     * End-state extras, read by key and cast to whatever type the caller expects; fromExtras below
     * holds the start state.
     */
    private Map<String, ?> toExtras;
    private Map<String, ?> fromExtras;

    private <T> T getFromValue(String key) {
        return lookup(fromExtras, key);
    }

    /**
     * A null map yields null; the cast is unchecked, so a value of the wrong type only fails where
     * the caller uses it.
     */
    private static <T> T lookup(Map<String, ?> map, String key) {
        if (map != null) {
            //noinspection unchecked
            return (T) map.get(key);
        } else return null;
    }

    private <T> T getToValue(String key) {
        return lookup(toExtras, key);
    }

    private int getAnimationTextColor() {

        // Colours are read as Number so any boxed integer works; a missing colour throws
        // NullPointerException and aborts the draw.
        int startColor = Objects.<Number>requireNonNull(getFromValue(EXTRA_TEXT_COLOR)).intValue();
        int endColor = Objects.<Number>requireNonNull(getToValue(EXTRA_TEXT_COLOR)).intValue();

        // Uses the raw progress, unlike the text size, which is rescaled.
        return ColorUtils.blendColors(startColor, endColor, animationProgress);
    }

    private float getAnimationTextSize() {

        // Dividing by .9 makes the size reach its end value at progress 0.9 and then hold it:
        // progress 0.45 gives 0.5, so sizes 12 to 20 yield 16.
        float progress = MathUtils.clamp(0f, 1f, animationProgress / .9f);

        float startTextSize = Objects.<Number>requireNonNull(getFromValue(EXTRA_TEXT_SIZE)).floatValue();
        float endTextSize = Objects.<Number>requireNonNull(getToValue(EXTRA_TEXT_SIZE)).floatValue();

        if (progress < 0f || progress > 1f) {
            throw new IllegalArgumentException("progress must be between 0 and 1, " + progress + " given!");
        }
        return startTextSize + (endTextSize - startTextSize) * progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Negative progress means no animation is running, so normal TextView drawing is used.
        if (animationProgress >= 0) {
            final float textSize = getAnimationTextSize();
            final int textColor = getAnimationTextColor();

            Layout fromLayout = getFromValue(EXTRA_LAYOUT);
            Layout toLayout = getToValue(EXTRA_LAYOUT);

            // Without both captured layouts, TextView draws its current text with the animated
            // size and colour applied to its own paint.
            if (fromLayout == null || toLayout == null) {
                TextPaint paint = getPaint();

                float originalSize = paint.getTextSize();
                int originalColor = paint.getColor();
                paint.setTextSize(textSize);
                paint.setColor(textColor);
                try {
                    super.onDraw(canvas);
                } finally {
                    // Restored in finally so the paint keeps its real size and colour even if
                    // drawing throws.
                    paint.setTextSize(originalSize);
                    paint.setColor(originalColor);
                }
            } else {
                Layout selectedLayout;

                // Layouts cannot be blended, so the text switches from the start layout to the end
                // layout halfway while size and colour keep interpolating.
                if (animationProgress < .5f) selectedLayout = fromLayout;
                else selectedLayout = toLayout;

                //noinspection ConstantConditions
                TextPaint paint = selectedLayout.getPaint();
                float originalSize = paint.getTextSize();
                int originalColor = paint.getColor();
                paint.setTextSize(textSize);
                paint.setColor(textColor);

                try {
                    selectedLayout.draw(canvas);
                } finally {
                    paint.setTextSize(originalSize);
                    paint.setColor(originalColor);
                }
            }
        } else {
            super.onDraw(canvas);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //On API 23 a NullPointerException thrown on ACTION_UP is caught and focus is cleared
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
            if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                try {
                    return super.onTouchEvent(event);
                } catch (NullPointerException e) {
                    clearFocus();
                    // Returning true marks the release as handled after the failure.
                    return true;
                }
            }
        }
        return super.onTouchEvent(event);
    }

    @Keep
    public final void setAnimationProgress(float animationProgress) {
        // Each progress step triggers a redraw; @Keep keeps the setter through code shrinking for
        // callers that look it up reflectively.
        this.animationProgress = animationProgress;
        this.invalidate();
    }

    /**
     * Writes the current size, layout and colour under the same keys onDraw reads back from the
     * start and end extras.
     */
    public void setupViewInfoHolder(ViewInfo viewInfoHolder) {
        //Assigning additional extra to perform crossfade
        viewInfoHolder.withExtra(EXTRA_TEXT_SIZE, getTextSize());
        viewInfoHolder.withExtra(EXTRA_LAYOUT, getLayout());
        viewInfoHolder.withExtra(EXTRA_TEXT_COLOR, getCurrentTextColor());
    }

    protected AnimableTextView(Context context) {
        super(context);
    }
}
