package com.syvorix.android.permission;

/**
 * Marker interface checked by {@link PermissionUtils#wasExplained(int)}
 */
public interface Explainable {

}
