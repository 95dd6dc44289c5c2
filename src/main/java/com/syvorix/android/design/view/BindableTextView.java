/*
 * Binds a TextView's text to an observable CharSequence in both directions. Every change to the
 * value is written into the view on the main thread, and view changes flow back through
 * onTextChanged unless refreshText itself caused them.
 */
package com.syvorix.android.design.view;

import android.content.Context;
import android.widget.TextView;

import com.syvorix.android.util.MainThread;
import com.syvorix.observable.ValueListener;
import com.syvorix.observable.api.ReadableValue;
import com.syvorix.observable.transform.BindableValue;

public final class BindableTextView extends TextView implements ValueListener {

    private final BindableValue<CharSequence> textState = new BindableValue<>();
    private boolean updatingText = false;

    public BindableTextView(Context context) {
        super(context);
        this.textState.setValue(this.getText());
        // The strong listener keeps this view registered as long as the value holds its listeners.
        this.textState.getOrCreateListeners().addStrongListener(this);
    }

    private void refreshText() {
        this.updatingText = true;

        try {
            super.setText(this.textState.getValue());
        } finally {
            this.updatingText = false;
        }
    }

    public final BindableValue<CharSequence> getTextState() {
        return this.textState;
    }

    @Override
    public final void onDataChanged(ReadableValue field, Object oldValue, Object newValue, boolean forced) {
        // Every change refreshes the text, with no equality check, through the main thread.
        MainThread.runOnMainThread(this, this::refreshText, false);
    }

    @Override
    protected final void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // The null check covers calls from TextView's constructor before textState is initialised.
        if (!this.updatingText && this.textState != null) {
            this.textState.setValue(text);
        }
    }
}
