/*
 * Animates views between two rectangles, driven by separate setters for the top-left corner, the
 * bottom-right corner, the overall progress and, optionally, a circular-reveal radius. The two
 * Property objects and the setAnimationProgress/setCircularAnimationProgress setters each store
 * their value in a ViewBounds and set a flag. When every required flag is set, applyFrame clamps
 * the rectangle, writes it to the target view and hands overall and per-axis progress to each
 * AnimationFrame in its list. Each AnimationFrame interpolates its own view between start and end
 * rectangles given in root coordinates. All flags are cleared after every frame, so the next frame
 * again waits for every input.
 */
package com.syvorix.android.design;

import android.annotation.TargetApi;
import android.graphics.PointF;
import android.os.Build;
import android.util.Property;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Keep;

import com.syvorix.util.MathUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public final class SingleViewAnimator {

    private static final int[] location = new int[2];

    /**
     * The setter stores the point's x and y as left and top and marks this corner as set; the
     * frame is applied only if every other input for this frame has already arrived.
     */
    private static final Property<ViewBounds, PointF> topLeftProperty = new Property<ViewBounds, PointF>(PointF.class, "topLeft") {
        @Override
        public PointF get(ViewBounds object) {
            return null;
        }

        @Override
        public void set(ViewBounds object, PointF value) {
            object.left = value.x;
            object.top = value.y;
            object.topLeftChanged = true;
            if (object.isReady()) object.applyFrame();
        }
    };

    /**
     * Works like topLeftProperty, but for the right and bottom edges and the bottomRightChanged
     * flag.
     */
    private static final Property<ViewBounds, PointF> bottomRightProperty = new Property<ViewBounds, PointF>(PointF.class, "bottomRight") {
        @Override
        public PointF get(ViewBounds object) {
            return null;
        }

        @Override
        public void set(ViewBounds object, PointF value) {
            object.right = value.x;
            object.bottom = value.y;
            object.bottomRightChanged = true;
            if (object.isReady()) object.applyFrame();
        }
    };

    /**
     * Moves one view along with the animation; start and end edges are in root coordinates and are
     * shifted into the view's parent coordinates on every apply.
     */
    static final class AnimationFrame {
        /**
         * When true, horizontal edges follow progressX and vertical edges follow progressY;
         * otherwise both use the overall progress passed by dispatchProgress.
         */
        boolean independentAxes;
        private View root, view;
        /**
         * When true, all four edges are written; when false, only the position is set with
         * setX/setY and the view keeps its laid-out size.
         */
        private boolean useSetBounds;
        private float startLeft, startTop, startRight, startBottom;
        private float endLeft, endTop, endRight, endBottom;
        /**
         * The offsets are computed once, on the first interpolate call after the view has a
         * nonzero width, and are reused for later frames.
         */
        private boolean offsetsComputed;
        private float offsetX, offsetY;
        private Method setBoundsMethod;

        // Interpolates a coordinate and converts it from root space into the view's parent space
        private int interpolate(float start, float end, float progress, boolean xAxis) {
            // The summed left/top of every ancestor from the view's parent up to, but not
            // including, root converts root coordinates into parent coordinates. Until the view
            // has a nonzero width the offsets stay 0 for that frame. Root must be an ancestor of
            // the view's parent, or the walk goes past the top of the hierarchy.
            if (!offsetsComputed && view.getWidth() != 0) {
                ViewGroup parent = (ViewGroup) view.getParent();
                float offsetX = 0, offsetY = 0;
                while (parent != root) {
                    offsetX += parent.getLeft();
                    offsetY += parent.getTop();
                    parent = (ViewGroup) parent.getParent();
                }
                this.offsetX = offsetX;
                this.offsetY = offsetY;
                offsetsComputed = true;
            }
            // Example: start 0, end 200, progress 0.25 and offsetX 30 give round(50 - 30) = 20.
            return Math.round(start + (end - start) * progress - (xAxis ? offsetX : offsetY));
        }

        public void apply(float progressX, float progressY) {
            final int left = interpolate(startLeft, endLeft, progressX, true);
            final int top = interpolate(startTop, endTop, progressY, false);
            final int right = interpolate(startRight, endRight, progressX, true);
            final int bottom = interpolate(startBottom, endBottom, progressY, false);
            if (useSetBounds) {
                // A reflective setBounds method is used when one is set; failures from the call
                // are rethrown as IllegalStateException.
                if (setBoundsMethod != null) {
                    try {
                        setBoundsMethod.invoke(view, left, top, right, bottom);
                    } catch (IllegalAccessException | InvocationTargetException e) {
                        throw new IllegalStateException(e);
                    }
                } else {
                    view.setLeft(left);
                    view.setTop(top);
                    view.setRight(right);
                    view.setBottom(bottom);
                }
            } else {
                view.setX(left);
                view.setY(top);
            }
        }
    }

    /**
     * Collects the inputs for one animation frame and applies them to view once all are present;
     * it also owns the list of AnimationFrame objects that follow it.
     */
    static class ViewBounds {
        float left, top, right, bottom;
        private View view;
        private Method setBoundsMethod, circularRevealMethod;
        private boolean progressSet;
        private float animationProgress;
        private float startHeight, endHeight, startWidth, endWidth;
        private float initialLeft, initialTop;
        private boolean circularProgressSet;
        private float circularCenterX, circularCenterY, circularRadius;
        /**
         * Set by the corner properties and cleared at the end of applyFrame.
         */
        boolean topLeftChanged;
        boolean bottomRightChanged;
        private List<AnimationFrame> animators;
        /**
         * Runs after the next applied frame and is then cleared, so it runs at most once for each
         * assignment.
         */
        private Runnable endAction;

        /**
         * Uses an indexed loop over animators; the list must be non-null by the time a frame is
         * applied.
         */
        private void dispatchProgress(float progress, float progressX, float progressY) {
            AnimationFrame animator;
            for (int i = 0; i < animators.size(); i++) {
                animator = animators.get(i);
                if (animator.independentAxes)
                    animator.apply(progressX, progressY);
                else
                    animator.apply(progress, progress);
            }
        }

        /**
         * A frame needs both corners and the progress; the circular radius is required only when a
         * circular-reveal method is set.
         */
        final boolean isReady() {
            return topLeftChanged
                    && bottomRightChanged
                    && progressSet
                    && (circularRevealMethod == null || circularProgressSet);
        }

        final void applyFrame() {
            // A collapsed rectangle falls back to the initial position and the start width and
            // height.
            if (left == right && bottom == top) {
                left = initialLeft;
                top = initialTop;
                right = left + startWidth;
                bottom = top + startHeight;
            }
            // Width and height are clamped between their start and end sizes, keeping left/top
            // fixed. Example: startWidth 100, endWidth 300, width 350 gives right = left + 300.
            bottom = MathUtils.clamp(Math.min(startHeight, endHeight), Math.max(startHeight, endHeight), bottom - top) + top;
            right = MathUtils.clamp(Math.min(startWidth, endWidth), Math.max(startWidth, endWidth), right - left) + left;
            if (setBoundsMethod != null) {
                try {
                    setBoundsMethod.invoke(view, Math.round(left), Math.round(top), Math.round(right), Math.round(bottom));
                } catch (IllegalAccessException | InvocationTargetException e) {
                    throw new IllegalStateException(e);
                }
            } else {
                view.setLeft(Math.round(left));
                view.setTop(Math.round(top));
                view.setRight(Math.round(right));
                view.setBottom(Math.round(bottom));
            }
            // The reveal method is invoked with true, the stored center and the latest radius,
            // after the bounds have been written.
            if (circularRevealMethod != null) {
                try {
                    circularRevealMethod.invoke(view, true, circularCenterX, circularCenterY, circularRadius);
                } catch (IllegalAccessException | InvocationTargetException e) {
                    throw new IllegalStateException(e);
                }
            }
            float localProgressX = animationProgress;
            if (endWidth - startWidth != 0 && right - left != 0 && endWidth - startWidth != 0) {
                // Per-axis progress is the size fraction covered. Example: width 200, startWidth
                // 100, endWidth 300 gives 0.5. If an axis does not change size, it falls back to
                // animationProgress.
                localProgressX = (right - left - startWidth) / (endWidth - startWidth);
            }
            float localProgressY = animationProgress;
            // The same rule applies to height. Example: startHeight 50, endHeight 150 and height
            // 75 give 0.25.
            if (endHeight - startHeight != 0 && bottom - top != 0) {
                localProgressY = (bottom - top - startHeight) / (endHeight - startHeight);
            }
            // Followers receive progress derived from the clamped size, so they track the view's
            // actual size rather than the raw corner values.
            dispatchProgress(animationProgress, localProgressX, localProgressY);
            // Reset so the next frame again waits for both corners, the progress and the radius.
            topLeftChanged = bottomRightChanged = progressSet = circularProgressSet = false;
            // Runs after dispatch, so every follower has applied this frame before endAction runs.
            if (endAction != null) {
                endAction.run();
                endAction = null;
            }
        }

        @Keep
        public void setAnimationProgress(float animationProgress) {
            this.animationProgress = animationProgress;
            progressSet = true;
            if (isReady()) applyFrame();
        }

        @Keep
        public void setCircularAnimationProgress(float radius) {
            circularRadius = radius;
            circularProgressSet = true;
            if (isReady()) applyFrame();
        }
    }

}
