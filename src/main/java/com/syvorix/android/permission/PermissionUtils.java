package com.syvorix.android.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.collection.SparseArrayCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.syvorix.android.util.ContextUtils;
import com.syvorix.android.util.MainThread;
import com.syvorix.android.util.TickScheduler;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Static registry that ties permission request codes to callbacks. The Base activities forward
 * their results here and report resume and pause.
 */
public final class PermissionUtils {

    /**
     * Starts at 1, so the first code handed out is 2.
     */
    private static final AtomicInteger requestCodeCounter = new AtomicInteger(1);
    private static final SparseArrayCompat<PermissionCallback> callbacks = new SparseArrayCompat<>(0);
    private static final SparseArrayCompat<Object> explanations = new SparseArrayCompat<>(0);

    private static WeakReference<Activity> currentActivity;

    /**
     * Example: with the counter at 253 this returns 254. The next call sees 0xFE, resets to 1 and
     * returns 2, so codes cycle through 2..254.
     */
    private static int storeCallback(PermissionCallback callback) {
        requestCodeCounter.compareAndSet(0xFE, 1);
        int requestCode =  requestCodeCounter.incrementAndGet();
        callbacks.put(requestCode, callback);
        return requestCode;
    }

    /**
     * Given a list of permissions (if a permission is not required, it will not appear on the list)
     * checks if one of them has to be explained to the user.<br>
     *     A permission needs to be explained to the user when
     * {@link ActivityCompat#shouldShowRequestPermissionRationale(Activity, String)} returns true for it
     * @param activity The activity which requests the permissions
     * @param permissions List of permissions
     * @return The list of permissions that need to be explained to the user.
     */
    private static List<String> getRationalePermissions(Activity activity, List<String> permissions) {
        // Keeps the order of the input list.
        LinkedList<String> ret = new LinkedList<>();
        for (String s : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, s)) {
                ret.add(s);
            }
        }
        return ret;
    }

    /**
     * Filters permissions and returns only the missing ones
     * @param activity The activity
     * @param permissions The needed permissions
     * @return The missing permissions
     */
    private static List<String> getMissingPermissions(Activity activity, String[] permissions) {
        // Keeps input order; a permission listed twice is returned twice.
        LinkedList<String> ret = new LinkedList<>();
        for (String s : permissions) {
            if (ContextCompat.checkSelfPermission(activity, s) != PackageManager.PERMISSION_GRANTED) {
                ret.add(s);
            }
        }
        return ret;
    }

    /**
     * Codes not produced by storeCallback find no callback and are ignored.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        final PermissionCallback callback = callbacks.get(requestCode, null);
        if (callback == null)
            return;//Return as soon as possible
        callbacks.remove(requestCode);
        // An empty permissions array is a cancelled request and goes to onDenied. Otherwise
        // onDenied fires if any result is not granted, and onAllGranted when all are granted.
        if (permissions.length == 0) {
            callback.onDenied();
        } else {
            boolean allGranted = true;
            for (int result : grantResults)
                if (result != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                    break;
                }
            if (!allGranted) {
                callback.onDenied();
            } else {
                callback.onAllGranted();
            }
        }
    }

    /**
     * Sets an activity as the currentActivity
     * @param activity The activity which starts
     */
    static void setCurrentActivity(Activity activity) {
        MainThread.checkMainThread();
        // Held weakly so an activity kept here can still be garbage collected.
        PermissionUtils.currentActivity = new WeakReference<>(activity);
        TickScheduler.start();
    }


    /**
     * Requests this permissions with the given requestCode. This call never explains anything
     * @param activity The activity to get result
     * @param permissions the permissions to require
     * @param requestCode the request code to use
     */
    private static void requestPermissionsWithCode(Activity activity, List<String> permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions.toArray(new String[permissions.size()]), requestCode);
    }

    /**
     * Requests this permissions with a new request code. Shows a rationale dialog if needed, and calls the callback
     * @param context The context requesting the permissions
     * @param callback The callback to call when finished
     * @param permissions the permissions to require
     */
    public static void requestPermissions(Context context, PermissionCallback callback, String... permissions) {
        // The context is unwrapped first so a wrapper around an Activity is accepted.
        Context c = ContextUtils.unwrapContext(context);
        if(!(c instanceof Activity))
            throw new IllegalArgumentException("Context must be an activity, " + c.getClass() + " found");
        // The marker stands for an activity that forwards onRequestPermissionsResult here, as the
        // Base activities do. Without that forwarding the stored callback is never reached.
        if(!(c instanceof ActivityUtilsReady))
            throw new IllegalArgumentException("Activity must implement ActivityUtilsReady");
        Activity activity = (Activity) c;

        List<String> missingPermissions = getMissingPermissions(activity, permissions);
        // The callback is not invoked at all when nothing is missing.
        if (missingPermissions.isEmpty()) {
            //No need to request any permission
            return;
        }
        List<String> rationalePermissions = getRationalePermissions(activity, missingPermissions);
        // Stored before any rationale is shown so the deferred request reuses the same code.
        int requestCode = storeCallback(callback);
        if (!rationalePermissions.isEmpty()) {
            // Once onExplained runs, the whole missing list is requested, not only the permissions
            // that needed a rationale. If onExplained is never called, nothing is requested.
            callback.showRationale(activity, rationalePermissions, () -> requestPermissionsWithCode(activity, missingPermissions, requestCode));
        } else {
            ActivityCompat.requestPermissions(activity, missingPermissions.toArray(new String[missingPermissions.size()]), requestCode);
        }
    }

    public static boolean wasExplained(int requestCode) {
        Object explanation = explanations.get(requestCode, null);
        explanations.remove(requestCode);
        // A cleared WeakReference counts as not explained. A stored object that is neither a
        // WeakReference nor Explainable makes the cast throw ClassCastException.
        if(explanation instanceof WeakReference) {
            Object referent = ((WeakReference) explanation).get();
            return (Explainable) referent != null;
        }
        return (Explainable) explanation != null;
    }

    static void clearCurrentActivity(Activity activity) {
        MainThread.checkMainThread();
        // The identity check means an onPause arriving after another activity has resumed leaves
        // the newer reference in place.
        if (currentActivity != null) {
            if (currentActivity.get() == activity) {
                currentActivity = null;
            }
        }
    }

    public interface ExplanationListener {
        /**
         * Called when the permission request can be finished
         */
        void onExplained();
    }

    /**
     * Marker required by requestPermissions; it declares no methods.
     */
    public interface ActivityUtilsReady {

    }
}
