/*
 * Abstract LayoutManager base that fixes the first and third view type parameters to View and
 * leaves the middle one to subclasses as T.
 */
package com.syvorix.android.design.layoutManager.stackItems;

import android.view.View;

import com.syvorix.android.design.layoutManager.LayoutHolder;
import com.syvorix.android.design.layoutManager.LayoutManager;

public abstract class ContentOnlyStackItem<T extends View> extends LayoutManager<View, T, View> {

    public ContentOnlyStackItem(LayoutHolder layoutHolder) {
        super(layoutHolder);
    }
}
