package com.syvorix.android.permission;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Action bar, menus and content views go through appCompatDelegate instead of the framework's own
 * implementations.
 */
public abstract class BaseAppCompatPreferenceActivity extends BasePreferenceActivity {

    private androidx.appcompat.app.e appCompatDelegate;

    /**
     * Created lazily so all overrides share one instance, even when called before onCreate.
     */
    private androidx.appcompat.app.e getAppCompatDelegate() {
        if (appCompatDelegate == null) {
            appCompatDelegate = androidx.appcompat.app.e.a(this, null);
        }

        return appCompatDelegate;
    }

    public final androidx.appcompat.app.a_2 getSupportActionBar() {
        return getAppCompatDelegate().a();
    }

    public void addContentView(View view, ViewGroup.LayoutParams params) {
        getAppCompatDelegate().b(view, params);
    }

    public MenuInflater getMenuInflater() {
        return getAppCompatDelegate().b();
    }

    public void invalidateOptionsMenu() {
        getAppCompatDelegate().i();
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        getAppCompatDelegate().a(newConfig);
    }

    protected void onCreate(Bundle savedInstanceState) {
        androidx.appcompat.app.e delegate = getAppCompatDelegate();
        // Both delegate calls run before super.onCreate, while the other lifecycle forwards run
        // after their super calls.
        delegate.k();
        delegate.c();
        super.onCreate(savedInstanceState);
    }

    protected void onDestroy() {
        super.onDestroy();
        getAppCompatDelegate().j();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // BasePreferenceActivity.onPause has already cleared it. The repeat is harmless because
        // currentActivity is null by then or refers to another activity.
        PermissionUtils.clearCurrentActivity(this);
    }

    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        getAppCompatDelegate().d();
    }

    protected void onPostResume() {
        super.onPostResume();
        getAppCompatDelegate().g();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // super.onResume has already set this activity, so this sets it again and calls
        // TickScheduler.start a second time.
        PermissionUtils.setCurrentActivity(this);
    }

    protected void onStop() {
        super.onStop();
        getAppCompatDelegate().f();
    }

    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        getAppCompatDelegate().a(title);
    }

    /**
     * None of the setContentView overloads call the framework version; content goes only through
     * the delegate.
     */
    public void setContentView(int layoutResID) {
        getAppCompatDelegate().c(layoutResID);
    }

    public void setContentView(View view) {
        getAppCompatDelegate().a(view);
    }

    public void setContentView(View view, ViewGroup.LayoutParams params) {
        getAppCompatDelegate().a(view, params);
    }

}
