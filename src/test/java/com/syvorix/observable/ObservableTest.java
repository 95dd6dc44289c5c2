/*
 * Tests that a ListMappedValue computes from its sources at once and recomputes and notifies its
 * listeners when one source changes.
 */
package com.syvorix.observable;

import static org.junit.Assert.assertEquals;

import com.syvorix.observable.transform.ListMappedValue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ObservableTest {

    @Test
    public void listMappedValueCombinesItsSourcesAndFollowsThem() {
        final SimpleValue<Integer> a = new SimpleValue<>(1);
        final SimpleValue<Integer> b = new SimpleValue<>(2);
        final ListMappedValue<Integer, Integer> sum = new ListMappedValue<>(List.of(a, b), values -> values.get(0) + values.get(1));
        assertEquals(3, (int) sum.getValue());

        final List<Integer> seen = new ArrayList<>();
        final ValueListener<Integer> listener = (s, o, n, f) -> seen.add(n);
        sum.getObservers().addListener(listener);
        // Setting b to 5 makes the sum 1 + 5 = 6, and the listener sees that value exactly once.
        b.setValue(5);
        assertEquals(6, (int) sum.getValue());
        assertEquals(List.of(6), seen);
    }
}
