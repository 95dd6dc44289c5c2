/*
 * Holds a snapshot of a view's visual state: its class, window location, edges, elevation,
 * translations, alpha, background and text colours, text metrics and whether it is circular, plus
 * a map of extra values. withExtra adds entries and returns the same object for chaining, and
 * toString prints every field.
 */
package com.syvorix.android.design.info;

import android.view.View;

import java.util.HashMap;
import java.util.Map;

public final class ViewInfo {
    private static final int[] location = new int[2];

    private Class<? extends View> viewClass;
    private float locationInWindowX, locationInWindowY;
    private float left, top, right, bottom;
    private float elevation;
    private float translationX, translationY, translationZ;
    private float alpha;
    /**
     * Boxed, so unlike the other fields it can be null.
     */
    private Integer dominantBackgroundColor;
    private boolean isTextDisplayer;
    private float textSize, ascent;
    private int textColor;
    private boolean isCircular;
    private float radius;
    private Map<String, Object> extras;

    /**
     * The map is created on the first call with capacity 1; putting an existing key replaces its
     * value.
     */
    public ViewInfo withExtra(String key, Object object) {
        if (extras == null) extras = new HashMap<>(1);
        extras.put(key, object);
        return this;
    }

    @Override
    public String toString() {
        return "ViewInfoHolder{" +
                "viewClass=" + viewClass +
                ", locationInWindowX=" + locationInWindowX +
                ", locationInWindowY=" + locationInWindowY +
                ", left=" + left +
                ", top=" + top +
                ", right=" + right +
                ", bottom=" + bottom +
                ", elevation=" + elevation +
                ", translationX=" + translationX +
                ", translationY=" + translationY +
                ", translationZ=" + translationZ +
                ", alpha=" + alpha +
                ", dominantBackgroundColor=" + dominantBackgroundColor +
                ", isTextDisplayer=" + isTextDisplayer +
                ", textSize=" + textSize +
                ", ascent=" + ascent +
                ", textColor=" + textColor +
                ", isCircular=" + isCircular +
                ", radius=" + radius +
                ", extras=" + extras +
                '}';
    }
}
