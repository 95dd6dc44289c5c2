/*
 * Provides a TextInputEditText whose input connection lets a listener swallow key events sent
 * through it, for example by an input method. onCreateInputConnection wraps the superclass
 * connection, and the inner wrapper asks keyEventListener before forwarding each key. getHint
 * reads TextView's private hint field by reflection on some devices below API 28.
 */
package com.syvorix.android.design.view;

import android.content.Context;
import android.os.Build;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;

import java.lang.reflect.Field;

public class KeyInterceptingEditText extends TextInputEditText {

    /**
     * Package-private so the inner connection can read it; null means no key is intercepted.
     */
    OnKeyEventListener keyEventListener;

    public KeyInterceptingEditText(Context context) {
        super(context);
    }

    public OnKeyEventListener getOnKeyEvent() {
        return keyEventListener;
    }

    public void setOnKeyEvent(OnKeyEventListener keyEventListener) {
        this.keyEventListener = keyEventListener;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection superConnection = super.onCreateInputConnection(outAttrs);
        // A null connection stays null, so no wrapper is created without a target.
        return superConnection == null ? null : new KeyInterceptingInputConnection(superConnection);
    }

    private CharSequence getSuperHintHack() throws NoSuchFieldException, IllegalAccessException {
        Field hintField = TextView.class.getDeclaredField("mHint");
        hintField.setAccessible(true);
        // Throws if the field does not exist or cannot be made accessible, which getHint catches.
        return (CharSequence) hintField.get(this);
    }

    @Override
    public CharSequence getHint() {
        //On Meizu devices below API 28 the hint is read directly from TextView's field
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P && Build.MANUFACTURER.toUpperCase().contains("MEIZU")) {
            try {
                return getSuperHintHack();
            } catch (Exception ignored) {
                return super.getHint(); //just in case...
            }
        } else return super.getHint();
    }

    public interface OnKeyEventListener {
        boolean consumesKeyEvent();
    }

    final class KeyInterceptingInputConnection extends InputConnectionWrapper {

        public KeyInterceptingInputConnection(InputConnection target) {
            // Passing false makes the wrapped target fixed for the lifetime of this wrapper.
            super(target, false);
        }

        @Override
        public final boolean sendKeyEvent(KeyEvent event) {
            // The listener decides without seeing the event; true reports the event as handled
            // without forwarding it, otherwise it goes to the target.
            return keyEventListener != null && keyEventListener.consumesKeyEvent() ||
                    super.sendKeyEvent(event);
        }
    }
}
