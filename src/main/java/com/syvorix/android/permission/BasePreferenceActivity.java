/*
 * Plain PreferenceActivity base for the permission helpers: resume makes it PermissionUtils'
 * current activity, pause clears that only if it still points here, and start and stop register it
 * with ContextRegistry. The empty ActivityUtilsReady marker is what requestPermissions checks for.
 */
package com.syvorix.android.permission;

import android.content.Intent;
import android.preference.PreferenceActivity;

import com.syvorix.android.views.ContextRegistry;

public class BasePreferenceActivity extends PreferenceActivity implements PermissionUtils.ActivityUtilsReady {


    @Override
    protected void onPause() {
        super.onPause();
        PermissionUtils.clearCurrentActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        PermissionUtils.setCurrentActivity(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!PermissionUtils.wasExplained(requestCode))
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ContextRegistry.getInstance().registerContext(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ContextRegistry.getInstance().unregisterContext(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // super is not called; PermissionUtils ignores unknown codes and fires onDenied or
        // onAllGranted for stored ones.
        PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
