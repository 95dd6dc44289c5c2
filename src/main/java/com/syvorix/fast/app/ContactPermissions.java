/*
 * Requests the permission to read contacts and keeps the contact search setting in step with the
 * outcome: a grant turns it on, while a denial turns it off and shows a short toast. When a
 * rationale is needed, a dialog explains the permission, and its OK button resumes the request
 * through ExplainClickListener. The singleton holds no state; all the work is in the static
 * method.
 */
package com.syvorix.fast.app;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.syvorix.android.permission.PermissionCallback;
import com.syvorix.android.permission.PermissionUtils;
import com.syvorix.fast.R;
import com.syvorix.fast.image.search.ContactSearch;

import java.util.List;

public final class ContactPermissions {
    public static final ContactPermissions instance = new ContactPermissions();

    private ContactPermissions() {
    }

    public static void requestContactsPermission(PermissionUtils.ActivityUtilsReady activity) {
        // The argument must also be a Context, or this cast throws a ClassCastException.
        Context context = (Context) activity;
        PermissionUtils.requestPermissions(context, new PermissionCallback() {
            @Override
            public void onAllGranted() {
                ContactSearch.getEnabledSetting().setValue(true);
            }

            @Override
            public void onDenied() {
                ContactSearch.getEnabledSetting().setValue(false);
                Toast.makeText(context, R.string.contact_permission_denied, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void showRationale(Activity rationaleActivity, List<String> permissions, PermissionUtils.ExplanationListener explanationListener) {
                // The dialog cannot be cancelled, so the only way out is OK, and OK is what
                // reports the explanation as done.
                new AlertDialog.Builder(context)
                        .setMessage(R.string.contact_permission_explanation)
                        .setPositiveButton(android.R.string.ok, new ExplainClickListener(explanationListener))
                        .setCancelable(false)
                        .show();
            }
        }, Manifest.permission.READ_CONTACTS);
    }
}
