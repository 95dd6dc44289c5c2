/*
 * Describes a text style as observable primary and secondary colours. From each colour it lazily
 * derives an observable ColorStateList that pairs the colour with the accent colour. The nested
 * ThemeTextStyle singleton derives both colours and the alert dialog theme from the shared
 * dark-theme setting. The state lists are built on first access by Kotlin Lazy holders, whose
 * initializers call the subclass's abstract getters.
 */
package com.syvorix.android.util;

import android.content.res.ColorStateList;

import com.syvorix.observable.api.ReadableValue;
import com.syvorix.observable.transform.ListMappedValue;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

/**
 * Uno stile di solo testo, composto al più dal colore primario e secondario del testo
 */
public abstract class TextStyle {


    /**
     * Stile del tema, utilizzato per il tema scuro/chiaro (a seconda dell'impostazione)
     */
    public static final class ThemeTextStyle extends TextStyle {

        /** Istanza del singleton*/
        public static final ThemeTextStyle INSTANCE = new ThemeTextStyle();


        /**
         * Assigned once in the static block below, so every caller of the getters receives the
         * same observable instances.
         */
        private static final ReadableValue<Integer> primaryColorField, secondaryColorField, alertThemeField;

        static {
            // Each field is the dark-theme setting passed through one mapper: flag to primary
            // colour, flag to secondary colour, flag to dialog style.
            ReadableValue<Integer> primaryColor = ListMappedValue.map(Themes.getDarkThemeSetting(), PrimaryTextColorMapper.INSTANCE);
            Intrinsics.checkExpressionValueIsNotNull(primaryColor, "MultiFieldTransformer.of…RIMARY_TEXT_COLOR_LIGHT }");
            primaryColorField = primaryColor;
            ReadableValue<Integer> secondaryColor = ListMappedValue.map(Themes.getDarkThemeSetting(), SecondaryTextColorMapper.INSTANCE);
            Intrinsics.checkExpressionValueIsNotNull(secondaryColor, "MultiFieldTransformer.of…ONDARY_TEXT_COLOR_LIGHT }");
            secondaryColorField = secondaryColor;
            ReadableValue<Integer> alertTheme = ListMappedValue.map(Themes.getDarkThemeSetting(), AlertThemeMapper.INSTANCE);
            Intrinsics.checkExpressionValueIsNotNull(alertTheme, "MultiFieldTransformer.of…mpat_Light_Dialog_Alert }");
            alertThemeField = alertTheme;
        }

        private ThemeTextStyle() {
            super();
        }

        /**
         * Static, unlike the colour getters, and gives the alert dialog style resource matching
         * the dark-theme setting.
         */
        public static ReadableValue<Integer> getAlertTheme() {
            return alertThemeField;
        }

        @Override
        public final ReadableValue<Integer> getPrimaryColor() {
            return primaryColorField;
        }

        @Override
        public final ReadableValue<Integer> getSecondaryColor() {
            return secondaryColorField;
        }
    }


    public abstract ReadableValue<Integer> getPrimaryColor();

    public abstract ReadableValue<Integer> getSecondaryColor();

    /**
     * Kotlin reflection descriptors for the two lazily delegated state-list properties, in the
     * order primary, secondary.
     */
    static final KProperty[] delegatedProperties = new KProperty[]{Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(TextStyle.class), "primaryColorStateList", "getPrimaryColorStateList()Lcom/syvorix/dataBinding/field/interfaces/ReadField;")), Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(TextStyle.class), "secondaryColorStateList", "getSecondaryColorStateList()Lcom/syvorix/dataBinding/field/interfaces/ReadField;"))};


    /**
     * The Lazy builds the mapped value on the first call and returns that same instance
     * afterwards; Kotlin's default lazy is synchronized, so concurrent first calls build it once.
     */
    public final ReadableValue<ColorStateList> getSecondaryColorStateList() {
        return (ReadableValue) secondaryColorStateList.getValue();
    }
    /**
     * Package-visible with no getter in this class; Themes reads it directly through getValue().
     */
    final Lazy primaryColorStateList;
    private final Lazy secondaryColorStateList;

    /**
     * Maps the subclass's primary colour into a ColorStateList, running only when the Lazy is
     * first read.
     */
    final class PrimaryColorInitializer extends Lambda implements Function0 {
        PrimaryColorInitializer() {
            super(0);
        }

        public final Object invoke() {
            return ListMappedValue.map(getPrimaryColor(), PrimaryColorStateMapper.INSTANCE);
        }
    }

    /**
     * Maps the subclass's secondary colour into a ColorStateList, running only when the Lazy is
     * first read.
     */
    final class SecondaryColorInitializer extends Lambda implements Function0 {
        SecondaryColorInitializer() {
            super(0);
        }

        public final Object invoke() {
            return ListMappedValue.map(getSecondaryColor(), SecondaryColorStateMapper.INSTANCE);
        }
    }

    /**
     * Private, so only classes nested inside TextStyle can extend it.
     */
    private TextStyle() {
        // Only the initializers are stored here. ThemeTextStyle.INSTANCE is constructed before its
        // static block assigns the colour fields, so calling getPrimaryColor at this point would
        // return null. The Lazy defers that call until first use.
        primaryColorStateList = LazyKt.lazy(new PrimaryColorInitializer());
        secondaryColorStateList = LazyKt.lazy(new SecondaryColorInitializer());
    }
}
