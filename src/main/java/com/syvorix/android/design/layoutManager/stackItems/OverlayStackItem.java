package com.syvorix.android.design.layoutManager.stackItems;

import com.syvorix.android.design.layoutManager.LayoutHolder;
import com.syvorix.android.design.layoutManager.LayoutManager;

public abstract class OverlayStackItem extends LayoutManager<androidx.h.a.a_2, Object, Object> {

    /**
     * Given at construction and never changed afterwards.
     */
    private final int layer;

    public OverlayStackItem(LayoutHolder layoutHolder, int layer) {
        super(layoutHolder);
        this.layer = layer;
    }
}
