package com.syvorix.fast.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.syvorix.android.design.view.BindableEditText;

/**
 * The bindable edit text used to write the search query.
 */
public final class SearchEditText extends BindableEditText {
    private final Function0<Unit> onGoPressed;

    public final Function0<Unit> getOnGoPressed() {
        return onGoPressed;
    }
    /**
     * The bindable edit text used to write the search query.
     *
     * @param onGoPressed called when the user presses "GO" in the keyboard.
     */
    public SearchEditText(Context context, Function0<Unit> onGoPressed) {
        super(context);
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(onGoPressed, "onGoPressed");
        this.onGoPressed = onGoPressed;
        // 17 is Gravity.CENTER.
        setGravity(17);
        setTextColor(-1);
        setBackground(null);
        setMaxLines(1);
        setTextSize(96.0f);
        // 524289 is TYPE_CLASS_TEXT (1) | TYPE_TEXT_FLAG_NO_SUGGESTIONS (524288).
        setInputType(524289);
        // 2 is EditorInfo.IME_ACTION_GO, which is the action checked in the listener below.
        setImeOptions(2);
        setOnEditorActionListener((TextView.OnEditorActionListener) new TextView.OnEditorActionListener() {
            @Override
            public final boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
                // Returning false for any other action leaves it to the default handling.
                if (actionId != 2) {
                    return false;
                }
                getOnGoPressed().invoke();
                return true;
            }
        });
    }

    /**
     * Requests focus for this [BindableEditText] and toggles the soft keyboard.
     */
    public final void refreshText() {
        requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService("input_method");
        if (inputMethodManager != null) {
            // This toggles rather than shows, so if the keyboard is already visible it gets
            // hidden. Flag 2 is SHOW_FORCED.
            inputMethodManager.toggleSoftInputFromWindow(getApplicationWindowToken(), 2, 0);
        }
    }

    @Override
    protected final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Each attach to a window refocuses the field and toggles the keyboard.
        refreshText();
    }
}
