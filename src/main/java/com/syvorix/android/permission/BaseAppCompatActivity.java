/*
 * Ties an AppCompat activity's lifecycle into PermissionUtils and ContextRegistry: while resumed
 * it is the current activity, while started it is registered, and permission results go to the
 * callback stored under their request code. Implementing ActivityUtilsReady is what lets
 * PermissionUtils.requestPermissions accept it.
 */
package com.syvorix.android.permission;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.syvorix.android.views.ContextRegistry;

public abstract class BaseAppCompatActivity extends AppCompatActivity implements PermissionUtils.ActivityUtilsReady {


    @Override
    public void onPause() {
        super.onPause();
        PermissionUtils.clearCurrentActivity(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        PermissionUtils.setCurrentActivity(this);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // wasExplained also removes the entry for this code, so an explained result is swallowed
        // once and any other code reaches super.
        if (!PermissionUtils.wasExplained(requestCode))
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onStart() {
        super.onStart();
        ContextRegistry.getInstance().registerContext(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        ContextRegistry.getInstance().unregisterContext(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
