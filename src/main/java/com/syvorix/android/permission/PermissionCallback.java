package com.syvorix.android.permission;

import android.app.Activity;

import java.util.List;

/**
 * No method here is called when every requested permission is already granted, because no request
 * is made. After showRationale, the request happens only once onExplained is called.
 */
public interface PermissionCallback {

    /**
     * Specify what to do when the request of the permissions is denied in at least one of them,
     * or is cancelled
     */
    void onDenied();

    /**
     * Specify what to do before requesting the permissions when some of them
     * need to be explained to the user
     *
     * @param context Context requesting the permissions
     * @param permissions The permissions for which an explanation is needed
     * @param onExplained Callback to call when the explanation is done
     */
    void showRationale(Activity context, List<String> permissions, PermissionUtils.ExplanationListener onExplained);

    /**
     * Called when every requested permission is granted
     */
    void onAllGranted();
    
}
