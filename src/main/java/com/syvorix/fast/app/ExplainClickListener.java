/*
 * Dialog click listener that resumes a permission request after its rationale: any click calls
 * onExplained on the stored listener, whichever button was pressed.
 */
package com.syvorix.fast.app;

import android.content.DialogInterface;

import com.syvorix.android.permission.PermissionUtils;

final class ExplainClickListener implements DialogInterface.OnClickListener {
    final PermissionUtils.ExplanationListener explanation;

    ExplainClickListener(PermissionUtils.ExplanationListener explanationListener) {
        this.explanation = explanationListener;
    }

    public final void onClick(DialogInterface dialogInterface, int which) {
        this.explanation.onExplained();
    }
}
