/*
 * Orders apps by the string form of whatever the selector returns for each, so the order is plain
 * case-sensitive text order.
 */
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
        App firstApp = (App)first;
        // toString() throws if the selector returns null. For example, labels "b" and "A" order as
        // "A" then "b", because uppercase letters compare lower.
        Comparable firstName = this.nameSelector.apply(firstApp).toString();
        App secondApp = (App)second;
        return ComparisonsKt.compareValues(firstName, this.nameSelector.apply(secondApp).toString());
    }
}
