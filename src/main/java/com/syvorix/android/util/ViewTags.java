package com.syvorix.android.util;

import android.view.View;

import com.syvorix.observable.ValueListener;
import com.syvorix.observable.api.ReadableValue;
import com.syvorix.util.function.Action;

import java.util.HashSet;
import java.util.Set;

/**
 * Utility per i tag di view
 */
public final class ViewTags {

    /**
     * Recupera il tag sincronizzato
     */
    @SuppressWarnings("unchecked")
    public static <T> T getTag(View v, int key) {
        // Locks on the view, sharing the lock MainThread takes when it attaches runnables to the
        // same view.
        synchronized (v) {
            return (T) v.getTag(key);
        }
    }


    /**
     * Imposta il tag sincronizzato
     */
    public static void setTag(View v, int key, Object tag) {
        synchronized (v) {
            v.setTag(key, tag);
        }
    }


    /**
     * Binda {@code v} a {@code r}: esegue {@code action} sul main thread con il valore
     * corrente di {@code r}, subito e ad ogni cambiamento
     * <p>
     * Il listener resta legato alla vista tramite i suoi tag
     */
    @SuppressWarnings("unchecked")
    public static <T> void bindValue(View v, ReadableValue<T> r, Action<T> action) {
        // The listener ignores oldValue and newValue and reads r again when it runs. A posted
        // update therefore applies the latest value, not the one that triggered it.
        ValueListener listener = (field, oldValue, newValue, forced) -> {
            onValueChanged(v, action, r, field, oldValue, newValue, forced);
        };
        r.getObservers().addListener(listener);
        Set<ValueListener> attachedObjs;
        // Java locks are reentrant, so getTag and setTag take the lock on v again without
        // blocking.
        synchronized (v) {
            attachedObjs = getTag(v, R.id.attachedObjects);
            if (attachedObjs == null) {
                setTag(v, R.id.attachedObjects, attachedObjs = new HashSet<>());
            }
        }
        // The view's tag set holds the listener strongly for as long as the view keeps its tags.
        attachedObjs.add(listener);
        //applica il valore corrente
        MainThread.runOnMainThread(v, () -> acceptValue(action, r), false);
    }

    private static void onValueChanged(View v, Action action, ReadableValue r, ReadableValue field, Object oldValue, Object newValue, boolean forced) {
        MainThread.runOnMainThread(v, () -> acceptCurrentValue(action, r), false);
    }

    private static void acceptValue(Action action, ReadableValue r) {
        action.accept(r.getValue());
    }

    private static void acceptCurrentValue(Action action, ReadableValue r) {
        action.accept(r.getValue());
    }

}
