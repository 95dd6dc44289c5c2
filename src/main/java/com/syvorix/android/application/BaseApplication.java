package com.syvorix.android.application;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.UserManager;

import com.lanrorio.loader.ZoneRulesLoader;
import com.syvorix.android.debug.DebugLog;
import com.syvorix.android.util.MainThread;
import com.syvorix.android.util.TaskExecutor;
import com.syvorix.android.views.ContextRegistry;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Application base that passes its lifecycle callbacks on to the registered ApplicationInterface
 * list.
 */
public abstract class BaseApplication extends Application {



    /**
     * Main thread Handler
     */
    private static Handler mainHandler;
    /**
     * Reference to the {@link BaseApplication} instance
     */
    private static BaseApplication instance;

    private final ArrayList<ApplicationInterface> applicationInterfaces = new ArrayList<>();

    /**
     * Obtains a reference to the application "mainQueue" handler. To know what uses this handler see {@link #onCreate()}
     *
     * @return the main handler
     */
    public static Handler getMainHandler() {
        // Null until onCreate has run.
        return mainHandler;
    }

    /**
     * Adds a job to the "mainQueue" handler. To know what uses this handler see {@link #onCreate()}
     * @param r The job to run on the UI thread
     */
    public static void runOnMainThread(Runnable r) {
        // Same as postOnMainThread: on the main thread r runs immediately instead of being queued.
        postOnMainThread(r);
    }

    /**
     * @return Gets the application instance
     */
    public static BaseApplication getInstance() {
        // Null until onCreate sets it, so early callers get the exception.
        if (instance == null)
            throw new IllegalStateException("The application instance is not a BaseApplication or it is not yet initialized!");
        return instance;
    }

    /**
     * Any still-queued post of this same Runnable is dropped first, so repeated posts don't pile
     * up. On the main thread r runs at once; from other threads it is queued. A false from post
     * becomes an exception, and calling this before onCreate throws NullPointerException.
     */
    public static void postOnMainThread(Runnable r) {
        mainHandler.removeCallbacks(r);
        if (MainThread.isMainThread()) {
            r.run();
        } else {
            if (!mainHandler.post(r)) {
                throw new IllegalStateException("Can't add the runnable to the handler");
            }
        }
    }

    /**
     * Stores the application version code and the version of each {@link ApplicationInterface}
     * in the SharedPreferences, failing if an interface has a lower version than the stored one
     */
    private void checkAppVersion() {

        SharedPreferences sp = getSharedPreferences("lib::utils", MODE_PRIVATE);
        // -1 means nothing has been stored yet.
        int code = sp.getInt("appVersion", -1);
        int currentCode;
        try {
            currentCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Looks up the app's own package; the checked exception is rethrown unchecked.
            throw new IllegalStateException(e);
        }
        SharedPreferences.Editor edit = sp.edit();
        if (code != currentCode) {
            edit.putInt("appVersion", currentCode);
            edit.apply();
        }
        for (int x = 0; x < applicationInterfaces.size(); x++) {
            ApplicationInterface applicationInterface = applicationInterfaces.get(x);
            // Keyed by class name, so renaming an interface class loses its stored version.
            String key = "applicationInterfaces::" + applicationInterface.getClass().getName();
            int lastVersion = sp.getInt(key, -1);
            if (lastVersion == applicationInterface.version)
                continue;
            // Example: stored 2 with version 3 stores 3, while stored 3 with version 2 throws.
            // Only increases are written.
            if (lastVersion < 0 || lastVersion < applicationInterface.version) {
                edit.putInt(key, applicationInterface.version);
            } else if (lastVersion > applicationInterface.version) {
                throw new UnsupportedOperationException("Application interface " + applicationInterface.getClass().getName() + " tried to downgrade from version " + lastVersion + " to version " + applicationInterface.version);
            } else {
                throw new IllegalStateException();
            }
        }
        // Interface versions are applied once, after the loop. A throw above leaves them
        // unwritten, though appVersion was already applied.
        edit.apply();
    }

    /**
     * Adds here the ApplicationInterfaces that you want to be called
     * @param list List to which add the interfaces
     */
    protected void addApplicationInterfaces(List<ApplicationInterface> list) {
        // Overrides should call super to keep ContextRegistry, which the Base activities register
        // with in onStart and leave in onStop.
        list.add(new ContextRegistry(this));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        for (int x = 0; x < applicationInterfaces.size(); x++) {
            ApplicationInterface applicationInterface = applicationInterfaces.get(x);
        }
    }

    @Override
    public void onCreate() {
        // Set first so getInstance works for the interfaces below. new Handler() binds to this
        // thread's Looper, which is the main one during Application.onCreate.
        instance = this;
        //Creates the instance of the mainHandler on the thread running onCreate
        mainHandler = new Handler();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {//Calls UserManager.get(Context) through reflection; any failure is ignored
                Method method = UserManager.class.getMethod("get", Context.class);
                method.setAccessible(true);
                method.invoke(null, this);
            } catch (Throwable t) {
            }
        }

        TaskExecutor.executeWithInput(ZoneRulesLoader::init, this);

        // Interfaces are collected before super.onCreate, but their onCreate hooks run after it,
        // in list order.
        addApplicationInterfaces(applicationInterfaces);
        super.onCreate();
        for (int x = 0; x < applicationInterfaces.size(); x++) {
            ApplicationInterface applicationInterface = applicationInterfaces.get(x);
            applicationInterface.onCreate();
        }
        // Runs after every interface's onCreate, so a version downgrade throws only once they have
        // all started.
        checkAppVersion();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        DebugLog.debug("BaseApplication", "onLowMemory");
        for (int x = 0; x < applicationInterfaces.size(); x++) {
            ApplicationInterface applicationInterface = applicationInterfaces.get(x);
            applicationInterface.onLowMemory();
        }
    }

    @Override
    public void onTerminate() {
        // The platform does not call onTerminate on production devices, so cleanup placed here may
        // never run.
        super.onTerminate();
        for (int x = 0; x < applicationInterfaces.size(); x++) {
            ApplicationInterface applicationInterface = applicationInterfaces.get(x);
            applicationInterface.onTerminate();
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        DebugLog.debug("BaseApplication", "onTrimMemory(" + level + ")");
        for (int x = 0; x < applicationInterfaces.size(); x++) {
            ApplicationInterface applicationInterface = applicationInterfaces.get(x);
            applicationInterface.onTrimMemory(level);
        }
    }


    /**
     * The returned class has not been found and thus can't be accessed
     */
    public static final class ApplicationNotFoundException extends RuntimeException {

        public ApplicationNotFoundException(Class<? extends ApplicationInterface> clazz) {
            super("The application class " + clazz.getSimpleName() + " couldn't be found! Be sure to add it on the Application addApplications() method!");
        }

    }
}
