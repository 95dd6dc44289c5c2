/*
 * Alert dialog builder whose title and message can follow observable values. Setters store the
 * text in two BindableValues and give the base builder a placeholder, so the built dialog has a
 * title and message to replace. create() builds the dialog once, copies the current values in and
 * registers one listener that re-applies both on the main thread whenever either value changes.
 */
package com.syvorix.android.util;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.syvorix.android.application.BaseApplication;
import com.syvorix.observable.ValueListener;
import com.syvorix.observable.api.ReadableValue;
import com.syvorix.observable.transform.BindableValue;

public class FieldDialogBuilder extends AlertDialog.Builder {
    private AlertDialog dialog;
    private DialogInterface.OnDismissListener dismissListener;
    private BindableValue<CharSequence> titleSource = new BindableValue<>();
    private BindableValue<CharSequence> messageSource = new BindableValue<>();

    public FieldDialogBuilder(Context context) {
        super(context, TextStyle.ThemeTextStyle.getAlertTheme().getValue());
    }

    @Override
    public final AlertDialog.Builder setTitle(int titleId) {
        return setTitle(getContext().getString(titleId));
    }

    public final AlertDialog.Builder setTitleSource(ReadableValue<? extends CharSequence> data) {
        // The "_" placeholder is overwritten by the values set in create().
        super.setTitle("_");
        titleSource.bind(data);
        return this;
    }

    @Override
    public final AlertDialog.Builder setTitle(CharSequence title) {

        super.setTitle("_");
        titleSource.setValue(title);

        return this;
    }

    @Override
    public final AlertDialog.Builder setMessage(int messageId) {
        return setMessage(getContext().getString(messageId));
    }

    @Override
    public final AlertDialog.Builder setMessage(CharSequence message) {
        super.setMessage("_");
        messageSource.setValue(message);
        return this;
    }

    /**
     * Kept here, since create() puts its own listener on the dialog, which forwards to this one.
     */
    @Override
    public final AlertDialog.Builder setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        // Not passed to the base builder; the listener installed in create() forwards to this one.
        dismissListener = onDismissListener;
        return this;
    }

    @Override
    public final AlertDialog create() {
        // A second call throws, since listeners are added to the sources for this single dialog.
        if (dialog != null) {
            throw new IllegalStateException("You can create a FieldDialog only once");
        }
        dialog = super.create();
        assert dialog != null;
        // The anonymous listener's initializer runs here, so the observers are registered and the
        // current title and message applied as soon as the dialog exists.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            private final ValueListener<CharSequence> valueListener = new ValueListener<CharSequence>() {
                @Override
                public final void onDataChanged(ReadableValue<? extends CharSequence> source, CharSequence oldValue, CharSequence newValue, boolean forced) {
                    // Posting to the main thread lets the sources change from other threads; both
                    // fields are refreshed together, as one listener serves both sources.
                    BaseApplication.runOnMainThread(() -> {refresh();});
                }

                private void refresh() {
                    dialog.setTitle(titleSource.getValue());
                    dialog.setMessage(messageSource.getValue());
                }
            };

            {
                messageSource.getObservers().addListener(valueListener);
                titleSource.getObservers().addListener(valueListener);
                dialog.setTitle(titleSource.getValue());
                dialog.setMessage(messageSource.getValue());
            }

            @Override
            public final void onDismiss(DialogInterface it) {
                if (dismissListener != null)
                    dismissListener.onDismiss(it);
            }
        });
        return dialog;
    }
}
