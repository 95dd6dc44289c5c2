/*
 * Abstract LayoutManager base with all three view type parameters set to View, storing a layer
 * number given at construction.
 */
package com.syvorix.android.design.layoutManager.stackItems;

import android.view.View;

import com.syvorix.android.design.layoutManager.LayoutHolder;
import com.syvorix.android.design.layoutManager.LayoutManager;

public abstract class OverlayStackItem extends LayoutManager<View, View, View> {

    private final int layer;

    public OverlayStackItem(LayoutHolder layoutHolder, int layer) {
        super(layoutHolder);
        this.layer = layer;
    }
}
