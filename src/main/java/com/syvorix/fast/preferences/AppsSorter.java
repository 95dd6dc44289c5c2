/*
 * Combines an app list with a name selector into a new list sorted by the selected names; the
 * rename screen uses it as the combining step for its sorted app data.
 */
package com.syvorix.fast.preferences;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import com.syvorix.util.function.BiFunction;
import com.syvorix.util.function.Function;
import com.syvorix.fast.app.App;

import java.util.List;

final class AppsSorter<T, U, R> implements BiFunction {
    public static final AppsSorter INSTANCE = new AppsSorter();

    @Override
    public final Object apply(Object appsValue, Object nameSelectorValue) {
        List<? extends App> apps = (List<? extends App>) appsValue;
        Function<App, Object> nameSelector = (Function<App, Object>) nameSelectorValue;
        // A null list fails here with an exception naming "list"; the selector is not checked.
        Intrinsics.checkExpressionValueIsNotNull(apps, "list");
        // sortedWith builds a new list and leaves the input list as it was.
        return CollectionsKt.sortedWith(apps, new NameComparator(nameSelector));
    }
}
