package com.syvorix.fast.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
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
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackground(null);
        setMaxLines(1);
        setTextSize(96.0f);
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        // IME_ACTION_GO is the action checked in the listener below.
        setImeOptions(EditorInfo.IME_ACTION_GO);
        setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public final boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
                // Returning false for any other action leaves it to the default handling.
                if (actionId != EditorInfo.IME_ACTION_GO) {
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
    public final void focusAndToggleKeyboard() {
        requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            // This toggles rather than shows, so if the keyboard is already visible it gets
            // hidden.
            inputMethodManager.toggleSoftInputFromWindow(getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
        }
    }

    @Override
    protected final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Each attach to a window refocuses the field and toggles the keyboard.
        focusAndToggleKeyboard();
    }
}
