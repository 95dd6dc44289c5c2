package com.syvorix.fast.preferences;

import kotlin.comparisons.ComparisonsKt;

import com.syvorix.fast.app.App;
import com.syvorix.util.function.Function;

import java.util.Comparator;

public final class NameComparator<T> implements Comparator<T> {
    final Function<App, Object> nameSelector;

    public NameComparator(Function<App, Object> nameSelector) {
        this.nameSelector = nameSelector;
    }

    @Override
    public final int compare(T first, T second) {
        App app = (App)first;
        Comparable comparable = this.nameSelector.apply(app).toString();
        App app2 = (App)second;
        return ComparisonsKt.compareValues(comparable, this.nameSelector.apply(app2).toString());
    }
}
