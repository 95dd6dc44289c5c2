package com.syvorix.fast.preferences;

import kotlin.comparisons.ComparisonsKt;

import com.syvorix.fast.app.App;
import com.syvorix.util.function.Function;

import java.util.Comparator;

public final class NameComparator<T> implements Comparator<T> {
    final Function<App, Object> function;

    public NameComparator(Function<App, Object> function) {
        this.function = function;
    }

    @Override
    public final int compare(T first, T second) {
        App app = (App)first;
        Comparable comparable = (Comparable)this.function.apply(app).toString();
        App app2 = (App)second;
        return ComparisonsKt.compareValues(comparable, (Comparable)this.function.apply(app2).toString());
    }
}
