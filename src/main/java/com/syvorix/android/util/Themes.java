/*
 * Holds the dark-theme setting as a boolean shared preference and binds TextView colours to the
 * theme text style. Primary styling binds the text to the primary colour state list. Secondary
 * styling binds the text to the secondary list. Both give an EditText's hint the secondary list.
 */
package com.syvorix.android.util;

import kotlin.jvm.internal.Intrinsics;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import com.syvorix.android.application.BaseApplication;
import com.syvorix.android.binding.EditTextBindings;
import com.syvorix.android.binding.TextViewBindings;
import com.syvorix.android.preference.typed.BooleanSharedPreference;
import com.syvorix.observable.api.MutableValue;
import com.syvorix.observable.api.ReadableValue;

public final class Themes {

    /**
     * Created during class initialization, so BaseApplication must already have an instance; the
     * key comes from a string resource and the default false means the light theme.
     */
    private static final MutableValue<Boolean> darkThemeSetting = new BooleanSharedPreference(PreferenceManager.getDefaultSharedPreferences(BaseApplication.getInstance()), BaseApplication.getInstance().getString(R.string.utils_preference_dark_theme), false);
    public static final Themes INSTANCE = new Themes();

    private Themes() {
    }

    /**
     * The same instance is the source from which ThemeTextStyle derives its text colours and alert
     * theme.
     */
    public static final MutableValue<Boolean> getDarkThemeSetting() {
        return darkThemeSetting;
    }

    public static final void applyPrimaryStyle(TextView tv) {
        TextStyle style = TextStyle.ThemeTextStyle.INSTANCE;
        // Any TextView works, but it must be non-null; an EditText also gets its hint colour bound
        // below.
        Intrinsics.checkParameterIsNotNull(tv, "tv");
        Intrinsics.checkParameterIsNotNull(style, "style");
        // The text takes the primary colour state list, while the hint of an EditText gets the
        // secondary one from getSecondaryColorStateList.
        TextViewBindings.bindTextColor(tv, (ReadableValue) style.primaryColorStateList.getValue());
        if (tv instanceof EditText) {
            EditTextBindings.bindHintColor((EditText)tv, style.getSecondaryColorStateList());
        }

    }
    public static final void applySecondaryStyle(TextView tv) {
        TextStyle style = TextStyle.ThemeTextStyle.INSTANCE;
        Intrinsics.checkParameterIsNotNull(tv, "tv");
        Intrinsics.checkParameterIsNotNull(style, "style");
        // Text and hint share the secondary colour state list, so an EditText's hint matches its
        // text.
        TextViewBindings.bindTextColor(tv, style.getSecondaryColorStateList());
        if (tv instanceof EditText) {
            EditTextBindings.bindHintColor((EditText) tv, style.getSecondaryColorStateList());
        }

    }

}
