/*
 * Adds AppCompat support to the permission-aware preference activity by routing action bar, menu,
 * title, content view and lifecycle calls through one AppCompatDelegate. The delegate is created
 * on first use and kept in a field, so every override shares it. Lifecycle overrides call the
 * superclass first and then the delegate, except onCreate, which prepares the delegate before
 * super.onCreate.
 */
package com.syvorix.android.permission;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatDelegate;

public abstract class BaseAppCompatPreferenceActivity extends BasePreferenceActivity {

    private AppCompatDelegate appCompatDelegate;

    /**
     * Created lazily with a null AppCompatCallback; every later call reuses the same delegate.
     */
    private AppCompatDelegate getAppCompatDelegate() {
        if (appCompatDelegate == null) {
            appCompatDelegate = AppCompatDelegate.create(this, null);
        }

        return appCompatDelegate;
    }

    public final ActionBar getSupportActionBar() {
        return getAppCompatDelegate().getSupportActionBar();
    }

    public void addContentView(View view, ViewGroup.LayoutParams params) {
        getAppCompatDelegate().addContentView(view, params);
    }

    public MenuInflater getMenuInflater() {
        return getAppCompatDelegate().getMenuInflater();
    }

    public void invalidateOptionsMenu() {
        getAppCompatDelegate().invalidateOptionsMenu();
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        getAppCompatDelegate().onConfigurationChanged(newConfig);
    }

    /**
     * installViewFactory and delegate.onCreate run before super.onCreate so the delegate's view
     * factory is in place before the activity inflates any views, as AppCompatDelegate requires.
     */
    protected void onCreate(Bundle savedInstanceState) {
        AppCompatDelegate delegate = getAppCompatDelegate();
        delegate.installViewFactory();
        delegate.onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    protected void onDestroy() {
        super.onDestroy();
        getAppCompatDelegate().onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        PermissionUtils.clearCurrentActivity(this);
    }

    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        getAppCompatDelegate().onPostCreate(savedInstanceState);
    }

    protected void onPostResume() {
        super.onPostResume();
        getAppCompatDelegate().onPostResume();
    }

    @Override
    protected void onResume() {
        super.onResume();
        PermissionUtils.setCurrentActivity(this);
    }

    /**
     * super.onStop runs first, which also unregisters this activity from ContextRegistry, before
     * the delegate is stopped.
     */
    protected void onStop() {
        super.onStop();
        getAppCompatDelegate().onStop();
    }

    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        getAppCompatDelegate().setTitle(title);
    }

    /**
     * All three setContentView overloads and addContentView go to the delegate instead of
     * PreferenceActivity's own implementation.
     */
    public void setContentView(int layoutResID) {
        getAppCompatDelegate().setContentView(layoutResID);
    }

    public void setContentView(View view) {
        getAppCompatDelegate().setContentView(view);
    }

    public void setContentView(View view, ViewGroup.LayoutParams params) {
        getAppCompatDelegate().setContentView(view, params);
    }

}
