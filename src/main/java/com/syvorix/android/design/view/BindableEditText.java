/*
 * Keeps the edit text contents and an observable String in sync in both directions. User edits
 * reach textState through onTextChanged. Outside changes to textState are compared with the
 * current text and, when they differ, written into the view on the main thread by refreshText. The
 * updatingText flag stops that write from echoing back into the state. The constructor also
 * applies the primary style and right gravity when the application is right-to-left.
 */
package com.syvorix.android.design.view;

import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.view.Gravity;
import android.view.View;

import com.syvorix.android.util.MainThread;
import com.syvorix.android.util.Themes;
import com.syvorix.android.application.BaseApplication;
import com.syvorix.observable.ValueListener;
import com.syvorix.observable.api.ReadableValue;
import com.syvorix.observable.transform.ForwardingValue;

public class BindableEditText extends KeyInterceptingEditText implements ValueListener {

    private final ForwardingValue<String> textState = new ForwardingValue<>();
    /**
     * True while refreshText writes the state into the view, so onTextChanged does not copy it
     * back.
     */
    private boolean updatingText = false;

    public BindableEditText(Context context) {
        super(context);
        this.textState.setValue(toStringOrEmpty(this.getText()));
        this.textState.getOrCreateListeners().addListener(this);
        Themes.applyPrimaryStyle(this);
        BaseApplication app = BaseApplication.getInstance();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Layout direction is read from the application's configuration, available from API
            // 17, and mapped to right gravity.
            boolean rtl = app.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
            if (rtl) this.setGravity(Gravity.RIGHT);
        }
    }

    private static String toStringOrEmpty(CharSequence s) {
        return s == null ? "" : s.toString();
    }

    private void refreshText() {
        this.updatingText = true;

        try {
            super.setText(this.textState.getValue());
        } finally {
            this.updatingText = false;
        }
    }

    public final ForwardingValue<String> getTextState() {
        return this.textState;
    }

    @Override
    public void onDataChanged(ReadableValue field, Object oldValue, Object newValue, boolean forced) {
        if (field == this.textState) {
            String stateString = this.textState.getValue();
            Editable etString = this.getText();
            boolean sameNullness = (stateString == null) == (etString == null);
            // Equal when both are null or when they have the same length and characters; state
            // "abc" with text "abc" skips the refresh, so an unchanged value does not reset the
            // text and cursor.
            boolean areEqual = sameNullness && (stateString == null || stateString.length() == etString.length() && stateString.equals(etString.toString()));
            if (!areEqual) {
                // The write is routed through the main thread, where the view is changed.
                MainThread.runOnMainThread(this, this::refreshText, false);
            }

        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // textState can still be null here, because TextView's constructor may call this before
        // this class's field initializers run; null text is stored as an empty string.
        if (!this.updatingText && this.textState != null) {
            this.textState.setValue(toStringOrEmpty(text));
        }
    }
}
