/*
 * Empty interface that serves as the listener type for the child listeners held by LayoutManager.
 */
package com.syvorix.android.design.layoutManager;

public interface ChildListener {
}
