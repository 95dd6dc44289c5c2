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
    public final Object apply(Object list, Object function) {
        List<? extends App> list2 = (List<? extends App>) list;
        Function<App, Object> function2 = (Function<App, Object>) function;
        Intrinsics.checkExpressionValueIsNotNull(list2, "list");
        return CollectionsKt.sortedWith(list2, new NameComparator(function2));
    }
}
