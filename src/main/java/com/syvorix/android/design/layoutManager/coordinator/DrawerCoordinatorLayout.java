/*
 * Arranges the children of a CoordinatorLayout by the layer and priority in their
 * DrawerLayoutParams and publishes measured sizes and insets as observable values. addView picks
 * an insertion index, and getChildDrawingOrder builds and caches a drawing order that onViewAdded
 * and onViewRemoved discard. onViewAdded also keeps a newly added drawer by removing other drawer
 * children. Window insets are stored in systemInsets and painted as scrim bands behind the
 * children. onLayout derives per-side insets from the children's insetEdge, onGlobalLayout
 * (registered only while attached) derives the hero height, top paddings and drawer width, and
 * onDataChanged resizes drawer or hero children when drawerWidth or heroHeight changes.
 */
package com.syvorix.android.design.layoutManager.coordinator;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.transition.TransitionManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowInsets;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.syvorix.android.util.Dimens;
import com.syvorix.android.util.MainThread;
import com.syvorix.android.util.ReusableLists;
import com.syvorix.android.application.BaseApplication;
import com.syvorix.observable.SimpleValue;
import com.syvorix.observable.ValueListener;
import com.syvorix.observable.api.ReadableValue;
import com.syvorix.observable.transform.BindableValue;
import com.syvorix.util.MathUtils;

import java.util.ArrayList;

public final class DrawerCoordinatorLayout extends CoordinatorLayout implements ViewTreeObserver.OnGlobalLayoutListener, ValueListener<Object> {

    private static final int LAYOUT_MAIN_CONTENT = 2;
    private static final int LAYOUT_MINI_DRAWER = 4;
    private static final int LAYOUT_DRAWER = 3;
    private static final int LAYOUT_HERO_OVERLAY = 1;

    /**
     * Every layer from 1 to 7 except LAYOUT_DRAWER counts as early; a layer that is neither early
     * nor LAYOUT_DRAWER makes getChildDrawingOrder throw.
     */
    private static boolean isEarlyLayer(int layer) {
        return layer == LAYOUT_HERO_OVERLAY ||
                layer == LAYOUT_MINI_DRAWER ||
                layer == 6 ||
                layer == 5 ||
                layer == LAYOUT_MAIN_CONTENT ||
                layer == 7;
    }

    /**
     * Returns false for children whose params are not DrawerLayoutParams.
     */
    private static boolean isLayer(View view, int layer) {
        return view.getLayoutParams() instanceof DrawerLayoutParams
                && ((DrawerLayoutParams) view.getLayoutParams()).layer == layer;
    }

    /**
     * Off the main thread, the call is posted through BaseApplication instead of being made
     * directly.
     */
    private static void requestLayoutSafely(View view) {
        if (MainThread.isMainThread()) {
            view.requestLayout();
        } else {
            BaseApplication.runOnMainThread(view::requestLayout);
        }
    }

    /**
     * Also read by the DrawerLayoutParams constructor as the initial drawer width.
     */
    private SimpleValue<Integer> drawerWidth = new SimpleValue<>(ViewGroup.LayoutParams.WRAP_CONTENT);
    private SimpleValue<Integer> targetHeroHeight = new SimpleValue<>(0);
    private BindableValue<Integer> heroHeight;

    /**
     * Updated from the laid-out children in onGlobalLayout.
     */
    private SimpleValue<Integer> actualLeftDrawerWidth = new SimpleValue<>(0);

    private SimpleValue<Integer> actualHeroHeight = new SimpleValue<>(0);
    /**
     * Hero height minus 80 dp and minus 144 dp, each clamped to the range from 0 to the hero
     * height; both are set in onGlobalLayout.
     */
    private SimpleValue<Integer> targetVisualTopPadding = new SimpleValue<>(0);
    private SimpleValue<Integer> smallTargetVisualTopPadding = new SimpleValue<>(0);

    private Paint scrimPaint = new Paint();

    /**
     * Scratch rect refilled on each inset dispatch and never published directly.
     */
    private Rect insetsRect = new Rect();
    private SimpleValue<Rect> systemInsets = new SimpleValue<>(new Rect());
    // Publishes a copy, since insetsRect is reused for every dispatch.
    private Runnable insetsApplier = () -> systemInsets.setValue(new Rect(insetsRect));

    /**
     * Per-side insets recomputed on every onLayout from children that have an insetEdge.
     */
    private SimpleValue<Float> leftInset = new SimpleValue<>(0f), topInset = new SimpleValue<>(0f),
            rightInset = new SimpleValue<>(0f), bottomInset = new SimpleValue<>(0f);

    /**
     * Cached drawing order; null forces a rebuild.
     */
    private int[] drawingOrder;

    public DrawerCoordinatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        if (params instanceof DrawerLayoutParams) {
            final DrawerLayoutParams p = (DrawerLayoutParams) params;
            final int priority = p.priority;
            final int layer = p.layer;
            // Scans from the last child backwards and inserts after the first child with
            // DrawerLayoutParams whose priority is lower or whose layer is at most the new layer;
            // if there is no such child, the index stays 0. Example: with children of layers 2 and
            // 4 at equal priority, a new layer 1 child fails both checks and goes to index 0.
            int i = getChildCount() - 1;
            int index = 0;
            for (; i >= 0; i--) {
                final View c = getChildAt(i);
                if (c.getLayoutParams() instanceof DrawerLayoutParams) {
                    if (((DrawerLayoutParams) c.getLayoutParams()).priority < priority) {
                        index = i + 1;
                        break;
                    } else if (((DrawerLayoutParams) c.getLayoutParams()).layer < layer || ((DrawerLayoutParams) c.getLayoutParams()).layer == layer) {
                        index = i + 1;
                        break;
                    }
                }
            }
            super.addView(child, index, params);
        } else {
            super.addView(child, params);
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public WindowInsets dispatchApplyWindowInsets(WindowInsets insets) {
        insetsRect.set(insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(),
                insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());
        final Rect oldInsets = systemInsets.getValue();
        // Each side is compared with the last published insets.
        final boolean insetsIncreased =
                oldInsets.left < insetsRect.left
                        || oldInsets.right < insetsRect.right
                        || oldInsets.top < insetsRect.top
                        || oldInsets.bottom < insetsRect.bottom;
        // A pending delayed update is dropped, so only the latest insets get published.
        removeCallbacks(insetsApplier);
        // Growing insets are applied at once, shrinking ones after a short delay
        if (insetsIncreased) {
            insetsApplier.run();
        } else {
            postDelayed(insetsApplier, 100);
        }
        // super is not called, so children are not dispatched these insets; the consumed copy is
        // returned.
        return insets.consumeSystemWindowInsets();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Bands cover the left, right and bottom insets but not the top, and they are drawn before
        // the children so the children paint over them.
        final Rect rect = systemInsets.getValue();
        canvas.drawRect(0, 0, rect.left, getHeight(), scrimPaint);
        canvas.drawRect(getWidth() - rect.right, 0, getWidth(), getHeight(), scrimPaint);
        canvas.drawRect(0, getHeight() - rect.bottom, getWidth(), getHeight(), scrimPaint);
        super.dispatchDraw(canvas);
    }

    public ReadableValue<Integer> getActualHeroHeight() {
        return actualHeroHeight;
    }

    public ReadableValue<Integer> getActualLeftDrawerWidth() {
        return actualLeftDrawerWidth;
    }

    public ReadableValue<Float> getBottomInset() {
        return bottomInset;
    }

    @Override
    public int getChildDrawingOrder(int childCount, int drawingPosition) {
        // Rebuilt when the cache is missing or when the child count has changed since the last
        // build.
        if (drawingOrder == null || drawingOrder.length != getChildCount()) {
            final ArrayList<Integer> order = ReusableLists.LIST_RECYCLER.acquire();
            try {
                int pos;
                // Early layers first, sorted by priority and then by layer
                for (int j = 0; j < getChildCount(); j++) {
                    final View child = getChildAt(j);
                    if (child.getLayoutParams() instanceof DrawerLayoutParams) {
                        final DrawerLayoutParams p = (DrawerLayoutParams) child.getLayoutParams();
                        if (isEarlyLayer(p.layer)) {
                            // Insertion sort: walk back to the first entry with a lower priority,
                            // or with equal priority and a layer not above this one, and insert
                            // after it, so equal keys keep child order. Example: entries
                            // (priority, layer) (0,1),(0,4) and a new (0,2): (0,4) fails, (0,1)
                            // passes, so the new child lands between them.
                            for (pos = order.size() - 1; pos >= 0; pos--) {
                                final DrawerLayoutParams p2 = (DrawerLayoutParams) getChildAt(order.get(pos)).getLayoutParams();
                                if (p.priority > p2.priority
                                        || (p.priority == p2.priority && p.layer >= p2.layer)) {
                                    break;
                                }
                            }
                            order.add(pos + 1, j);
                        }
                    }
                }
                // Drawers go right after the last hero overlay (or lower) layer
                for (int k = 0; k < getChildCount(); k++) {
                    final View view = getChildAt(k);
                    if (view.getLayoutParams() instanceof DrawerLayoutParams) {
                        final DrawerLayoutParams drawerLayoutParams = (DrawerLayoutParams) view.getLayoutParams();
                        if (!isEarlyLayer(drawerLayoutParams.layer)) {
                            if (drawerLayoutParams.layer == LAYOUT_DRAWER) {
                                // At this point order holds only early layers and earlier drawers.
                                // The drawer goes after the last entry with a layer of at most
                                // LAYOUT_HERO_OVERLAY, or first if there is none.
                                for (pos = order.size() - 1; pos >= 0; pos--) {
                                    if (getChildAt(order.get(pos)).getLayoutParams() instanceof DrawerLayoutParams) {
                                        if (((DrawerLayoutParams) getChildAt(order.get(pos)).getLayoutParams()).layer <= LAYOUT_HERO_OVERLAY) {
                                            break;
                                        }
                                    }
                                }
                                if (pos >= 0) {
                                    order.add(pos + 1, k);
                                } else {
                                    order.add(0, k);
                                }
                            } else {
                                // Any non-early layer other than LAYOUT_DRAWER is rejected.
                                throw new IllegalStateException();
                            }
                        }
                    }
                }
                // Children without our layout params are drawn last
                for (int i = 0; i < getChildCount(); i++) {
                    if (!(getChildAt(i).getLayoutParams() instanceof DrawerLayoutParams)) {
                        order.add(i);
                    }
                }
                drawingOrder = new int[order.size()];
                for (int i = 0; i < order.size(); i++) {
                    drawingOrder[i] = order.get(i);
                }
            } finally {
                // The borrowed list goes back to the recycler even if building fails.
                ReusableLists.LIST_RECYCLER.release(order);
            }
        }
        // drawingPosition indexes the cached order, and the value returned is a child index.
        return drawingOrder[drawingPosition];
    }

    public ReadableValue<Float> getLeftInset() {
        return leftInset;
    }

    public ReadableValue<Float> getRightInset() {
        return rightInset;
    }

    public SimpleValue<Integer> getSmallTargetVisualTopPadding() {
        return smallTargetVisualTopPadding;
    }

    public ReadableValue<Rect> getSystemInsets() {
        return systemInsets;
    }

    public ReadableValue<Integer> getTargetVisualTopPadding() {
        return targetVisualTopPadding;
    }

    public ReadableValue<Float> getTopInset() {
        return topInset;
    }

    @Override
    protected boolean isChildrenDrawingOrderEnabled() {
        // Makes the framework consult getChildDrawingOrder for this group.
        return true;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with the removal in onDetachedFromWindow.
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onDataChanged(ReadableValue<?> readableValue, Object oldValue, Object newValue, boolean forced) {
        int i;
        if (readableValue == drawerWidth) {
            // Starting a delayed transition before the params change animates the resulting layout
            // change; on older versions the change applies without a transition.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                TransitionManager.beginDelayedTransition(this);
            }
            for (i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (isLayer(child, LAYOUT_DRAWER)) {
                    // Every drawer-layer child gets the new width.
                    child.getLayoutParams().width = drawerWidth.getValue();
                    requestLayoutSafely(child);
                }
            }

        } else if (readableValue == heroHeight) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                TransitionManager.beginDelayedTransition(this);
            }
            final Integer value = heroHeight.getValue();
            // Every hero-overlay child gets the new height.
            for (i = 0; i < getChildCount(); i++) {
                final View child = getChildAt(i);
                if (isLayer(child, LAYOUT_HERO_OVERLAY)) {
                    child.getLayoutParams().height = value;
                    requestLayoutSafely(child);
                }
            }

        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        int actualLeftDrawerWidth = 0;
        final int height = getHeight();
        // The target hero height is 272 dp when the layout is at least 400 dp tall, as converted
        // by Dimens.pxToDp, and 240 dp otherwise.
        int dp = height;
        if (Dimens.pxToDp(dp) >= 400) {
            dp = 272;
        } else {
            dp = 240;
        }
        targetHeroHeight.setValue(Dimens.dpToPx(dp));
        int actualHeroHeight = 0;
        int i = 0;
        // If several children share a layer, the last one in child order sets the value.
        while (i < getChildCount()) {
            if (isLayer(getChildAt(i), LAYOUT_HERO_OVERLAY)) {
                actualHeroHeight = getChildAt(i).getHeight();
            } else if (isLayer(getChildAt(i), LAYOUT_DRAWER)) {
                actualLeftDrawerWidth = getChildAt(i).getWidth();
            }
            i++;
        }
        this.actualHeroHeight.setValue(actualHeroHeight);
        // Example: with a hero height of 600 px and dpToPx(80) equal to 240, top is 360; a hero
        // shorter than the 80 dp value gives 0.
        final int top = Math.round(MathUtils.clamp(0, actualHeroHeight, actualHeroHeight - Dimens.dpToPx(80)));
        final int smallTop = Math.round(MathUtils.clamp(0, actualHeroHeight, actualHeroHeight - Dimens.dpToPx(144)));
        targetVisualTopPadding.setValue(top);
        smallTargetVisualTopPadding.setValue(smallTop);
        this.actualLeftDrawerWidth.setValue(actualLeftDrawerWidth);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        int i;
        View child;
        CoordinatorLayout.LayoutParams lp;
        // super lays out the children first, so the edges read below are final for this pass.
        super.onLayout(changed, l, t, r, b);
        float leftInset = 0;
        float rightInset = 0;
        float topInset = 0;
        float bottomInset = 0;
        for (i = 0; i < getChildCount(); i++) {
            child = getChildAt(i);
            lp = (CoordinatorLayout.LayoutParams) child.getLayoutParams();
            // Each inset is the furthest reach of any matching child into that side. Children
            // whose insetEdge is 0 add nothing.
            if (lp.insetEdge != 0) {
                switch (lp.insetEdge & Gravity.VERTICAL_GRAVITY_MASK) {
                    case Gravity.TOP:
                        topInset = Math.max(topInset, child.getBottom());
                        break;
                    // Example: a bottom-anchored child whose top is at 1700 in a 1920 px tall
                    // layout gives a bottomInset of 220.
                    case Gravity.BOTTOM:
                        bottomInset = Math.max(bottomInset, getHeight() - child.getTop());
                        break;
                }
                switch (lp.insetEdge & Gravity.HORIZONTAL_GRAVITY_MASK) {
                    case Gravity.LEFT:
                        leftInset = Math.max(leftInset, child.getRight());
                        break;
                    case Gravity.RIGHT:
                        rightInset = Math.max(rightInset, getWidth() - child.getLeft());
                        break;
                }
            }
        }
        this.leftInset.setValue(leftInset);
        this.topInset.setValue(topInset);
        this.rightInset.setValue(rightInset);
        this.bottomInset.setValue(bottomInset);
    }

    @Override
    public void onViewAdded(View child) {
        // Any change to the children invalidates the cached drawing order.
        drawingOrder = null;
        super.onViewAdded(child);
        if (child.getLayoutParams() instanceof DrawerLayoutParams) {
            int layer = ((DrawerLayoutParams) child.getLayoutParams()).layer;
            // Adding a drawer removes the other children in the drawer layer.
            if (layer == LAYOUT_DRAWER) {
                int i = 0;
                while (i < getChildCount()) {
                    if (getChildAt(i) != child && isLayer(getChildAt(i), layer)) {
                        removeView(getChildAt(i));
                    }
                    i++;
                }
            }
        }
    }

    @Override
    public void onViewRemoved(View child) {
        drawingOrder = null;
        super.onViewRemoved(child);
    }

    @Override
    public void removeView(View view) {
        // Null is ignored rather than passed to super.
        if (view != null) {
            super.removeView(view);
        }
    }

    public void setLeftDrawer(View drawer) {
        // The new params use LAYOUT_DRAWER, so onViewAdded removes any existing drawer child when
        // this one is added.
        addView(drawer, new DrawerLayoutParams());
    }

    /**
     * An inner rather than static class, so each instance reads the enclosing layout's current
     * drawerWidth when it is created.
     */
    public final class DrawerLayoutParams extends CoordinatorLayout.LayoutParams {

        /**
         * Fixed at construction; addView, the drawing order and isLayer all read it.
         */
        final int layer;
        int priority;

        public DrawerLayoutParams() {
            super(0, 0);
            // Children built with this constructor are drawers with priority -1, the current
            // drawer width, full height and START gravity; the sizes passed to super are
            // overwritten.
            layer = LAYOUT_DRAWER;
            priority = -1;
            width = DrawerCoordinatorLayout.this.drawerWidth.getValue();
            height = MATCH_PARENT;
            gravity = Gravity.START;
        }
    }

}
