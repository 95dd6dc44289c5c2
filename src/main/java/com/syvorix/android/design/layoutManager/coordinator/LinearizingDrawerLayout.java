/*
 * Moves the left drawer between two places: sliding over the content as a DrawerLayout drawer, or
 * sitting beside the content inside the content container. It chooses by how much width is left
 * after reserving minContentSize, and publishes its state as observable values. onMeasure makes
 * the switch before the children are measured and then records the total size. onDrawerSlide
 * supplies the slide progress and dispatchApplyWindowInsets supplies the status bar height;
 * onDataChanged then invalidates, so dispatchDraw can darken the status bar strip as the drawer
 * opens. The layout also registers itself as hierarchy listener on the nested view groups reported
 * to it.
 */
package com.syvorix.android.design.layoutManager.coordinator;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;

import androidx.drawerlayout.widget.DrawerLayout;

import com.syvorix.android.util.Dimens;
import com.syvorix.listener.ListenerManager;
import com.syvorix.observable.SimpleValue;
import com.syvorix.observable.ValueListener;
import com.syvorix.observable.api.ReadableValue;

/**
 * Acts as its own hierarchy, drawer and value listener; value callbacks are expected only from
 * statusBarHeight and drawerSlideProgress, and any other source throws.
 */
public final class LinearizingDrawerLayout extends DrawerLayout
        implements ViewGroup.OnHierarchyChangeListener, DrawerLayout.DrawerListener, ValueListener<Object> {

    private DrawerCoordinatorLayout contentContainer;
    private View leftDrawer;
    /**
     * Preferred width of the sliding drawer; onMeasure caps it by the smallest screen width minus
     * the edge margin.
     */
    private int leftDrawerWidth;
    /**
     * Spare width beyond minContentSize at or above which the drawer is placed inline.
     */
    private int linearizeThreshold;
    /**
     * When set, the next measure with a drawer re-applies the current placement even if nothing
     * changed.
     */
    private boolean layoutPending;
    /**
     * Width reserved for content before the spare width is compared with linearizeThreshold; 0
     * until setMinContentSize is called.
     */
    private int minContentSize;

    private SimpleValue<Boolean> isLinearizedLeft;
    private SimpleValue<Float> drawerSlideProgress;
    private SimpleValue<Integer> totalWidth, totalHeight, statusBarHeight;
    private ListenerManager<Object> hierarchyChangeListeners;
    /**
     * Reused for the status bar scrim; its colour is reset on every draw.
     */
    private Paint shadowPaint;
    private ReadableValue<Integer> bestLinearizedLeftDrawerWidth;

    public LinearizingDrawerLayout(Context context) {
        super(context);
    }

    public final void setMinContentSize(int minContentSize) {
        this.minContentSize = minContentSize;
    }

    /**
     * A view with a parent cannot be added to another, so the drawer is detached first; null or
     * parentless views are left alone.
     */
    private static void removeFromParent(View view) {
        if (view != null && view.getParent() != null)
            ((ViewGroup) view.getParent()).removeView(view);
    }

    @Override
    public final void onDrawerSlide(View drawerView, float slideOffset) {
        // Non-finite offsets are dropped so the scrim alpha in dispatchDraw is always computed
        // from a real number.
        if (!Float.isInfinite(slideOffset) && !Float.isNaN(slideOffset)) drawerSlideProgress.setValue(slideOffset);
    }

    @Override
    public final void onDrawerOpened(View drawerView) {
    }

    @Override
    public final void onDrawerClosed(View drawerView) {
    }

    @Override
    public final void onDrawerStateChanged(int newState) {
    }

    @Override
    public final void closeDrawer(View view, boolean animate) {
        // Any exception from DrawerLayout is swallowed, so closing a view that is not currently
        // one of its drawers, such as the drawer while it sits inline, does nothing.
        try {
            super.closeDrawer(view, animate);
        } catch (Exception e) {
            //Ignored
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public final WindowInsets dispatchApplyWindowInsets(WindowInsets insets) {
        // The top inset is the status bar height that dispatchDraw darkens.
        statusBarHeight.setValue(insets.getSystemWindowInsetTop());
        int bottomInset = insets.getSystemWindowInsetBottom();
        // The bottom inset becomes this layout's own padding and is zeroed in the insets passed
        // on, so children do not apply it a second time.
        this.setPadding(0, 0, 0, bottomInset);
        insets = insets.replaceSystemWindowInsets(
                insets.getSystemWindowInsetLeft(),
                insets.getSystemWindowInsetTop(),
                insets.getSystemWindowInsetRight(),
                0);
        return super.dispatchApplyWindowInsets(insets);
    }

    @Override
    protected final void dispatchDraw(Canvas canvas) {
        // Drawn after the children so the scrim covers them.
        super.dispatchDraw(canvas);

        int sbh = statusBarHeight.getValue();
        if (sbh > 0) {
            // Alpha is a quarter of the slide progress: fully open gives round(1 × 0.25 × 255) =
            // 64, half open gives 32, closed gives 0.
            shadowPaint.setColor(Color.argb(Math.round(drawerSlideProgress.getValue() * .25f * 255), 0, 0, 0));
            canvas.drawRect(0, 0, getWidth(), sbh, shadowPaint);
        }
    }

    @Override
    public final void onChildViewAdded(View parent, View child) {
        hierarchyChangeListeners.getCaller();
        //Listen to the whole hierarchy, except nested layouts of this type
        if (child instanceof ViewGroup && !(child instanceof LinearizingDrawerLayout)) {
            ViewGroup group = (ViewGroup) child;
            // A view group holds one hierarchy listener, so this replaces any set before;
            // recursing over current children covers groups that arrive already populated.
            group.setOnHierarchyChangeListener(this);
            for (int index = 0; index < group.getChildCount(); index++) {
                onChildViewAdded(child, group.getChildAt(index));
            }
        }
    }

    @Override
    public final void onChildViewRemoved(View parent, View child) {
        if (child instanceof ViewGroup && !(child instanceof LinearizingDrawerLayout)) {
            ViewGroup group = (ViewGroup) child;
            // Mirrors onChildViewAdded so removed subtrees stop reporting to this layout.
            group.setOnHierarchyChangeListener(null);
            for (int index = 0; index < group.getChildCount(); index++) {
                onChildViewRemoved(child, group.getChildAt(index));
            }
        }
    }

    /**
     * Delegates to the content container, which measures the drawer while it sits inline.
     */
    public final ReadableValue<Integer> getActualLinearizedLeftDrawerWidth() {
        return contentContainer.getActualLeftDrawerWidth();
    }

    public final ReadableValue<Integer> getBestLinearizedLeftDrawerWidth() {
        return bestLinearizedLeftDrawerWidth;
    }

    public final ReadableValue<Integer> getTargetVisualTopPadding() {
        return contentContainer.getTargetVisualTopPadding();
    }

    public final ReadableValue<Integer> getSmallTargetVisualTopPadding() {
        return contentContainer.getSmallTargetVisualTopPadding();
    }

    public final ReadableValue<Integer> getActualHeroHeight() {
        return contentContainer.getActualHeroHeight();
    }

    @Override
    public final void onDataChanged(ReadableValue<?> field, Object oldValue, Object newValue, boolean forced) {
        // Status bar height changes always redraw; slide changes matter only while there is a
        // status bar strip to darken.
        if (field == statusBarHeight) {
            invalidate();
        } else if (field == drawerSlideProgress) {
            if (statusBarHeight.getValue() > 0)
                invalidate();
        } else
            throw new IllegalStateException("Which field?");
    }

    public final DrawerCoordinatorLayout getContentContainerView() {
        return contentContainer;
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (leftDrawer != null) {
            // Example: a 1200 px wide spec with minContentSize 600 leaves 600 spare, so with
            // linearizeThreshold 400 the drawer goes inline; a 900 px spec leaves 300 and keeps it
            // sliding.
            int spareWidth = View.MeasureSpec.getSize(widthMeasureSpec) - minContentSize;
            if (spareWidth >= linearizeThreshold) {
                //Only switch when not already linearized or when a layout is pending
                if (layoutPending || !isLinearizedLeft.getValue()) {
                    //Linearize left drawer
                    removeFromParent(leftDrawer);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // Inline, the drawer sits flush with the content, so its elevation shadow
                        // is removed.
                        leftDrawer.setElevation(0);
                    }
                    // DrawerLayout may have left a closed drawer hidden, so it is made visible
                    // before being placed inline.
                    leftDrawer.setVisibility(VISIBLE);
                    contentContainer.setLeftDrawer(leftDrawer);
                    isLinearizedLeft.setValue(true);
                    // Progress is reset because the drawer no longer slides; this also clears the
                    // scrim.
                    drawerSlideProgress.setValue(0f);
                }
            } else {
                //Only switch when linearized or when a layout is pending
                if (layoutPending || isLinearizedLeft.getValue()) {
                    //Un-linearize left drawer
                    removeFromParent(leftDrawer);
                    // The drawer's width is the preferred width capped by the smallest screen
                    // width minus the edge margin, so part of the content stays visible beside it.
                    this.addView(leftDrawer, new DrawerLayout.LayoutParams(Math.min(leftDrawerWidth, Dimens.smallestWidthPx() - Dimens.drawerEdgeMargin), LayoutParams.MATCH_PARENT, Gravity.START));
                    isLinearizedLeft.setValue(false);
                    drawerSlideProgress.setValue(0f);
                }
            }
            // Clearing the flag here means a pending re-apply happens on exactly one measure.
            layoutPending = false;
        }

        // The switch happens before measuring, so children are measured in their new parents.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        totalWidth.setValue(getMeasuredWidth());
        // The height excludes padding, which holds the bottom inset applied in
        // dispatchApplyWindowInsets.
        totalHeight.setValue(getMeasuredHeight() - this.getPaddingBottom() - this.getPaddingTop());
    }

    public final ReadableValue<Boolean> getIsLinearizedLeft() {
        return isLinearizedLeft;
    }

    public final ReadableValue<Integer> getStatusBarHeight() {
        return statusBarHeight;
    }

    public final ReadableValue<Integer> getTotalHeight() {
        return totalHeight;
    }

    public final ReadableValue<Integer> getTotalWidth() {
        return totalWidth;
    }

    public final ReadableValue<Float> getDrawerSlideProgress() {
        return drawerSlideProgress;
    }

    public final ListenerManager<Object> getHierarchyChangeListenerListenersManager() {
        return hierarchyChangeListeners;
    }
}
