/*
 * Carries a package-visible layout reference that LayoutManager reads when it is constructed.
 */
package com.syvorix.android.design.layoutManager;

import com.syvorix.android.design.layoutManager.coordinator.LinearizingDrawerLayout;

public final class LayoutHolder {
    LinearizingDrawerLayout layout;
}
