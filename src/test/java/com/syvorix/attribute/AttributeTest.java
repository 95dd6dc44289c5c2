/*
 * Checks the attribute combinators on their own: map and flatMap recompute as their source
 * changes, ObservableCombiner.combine waits for both inputs, a null constant counts as ready, and
 * AttributeCombiners.combine reruns a five-argument function when the attribute of one item
 * changes. Each value is read through getValue right after the set that changes it, with no
 * waiting. So every assertion expects a change to reach the derived attributes before the setter
 * returns.
 */
package com.syvorix.attribute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.syvorix.attribute.impl.AttributesKt;
import com.syvorix.attribute.impl.MutableAttribute;
import com.syvorix.attribute.impl.collect.AttributeCombiners;
import com.syvorix.b.a.a.combine.ObservableCombiner;
import com.syvorix.observable.SimpleValue;
import com.syvorix.util.Function5;
import com.syvorix.util.function.Function;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.junit.Test;

public class AttributeTest {

    @Test
    public void mapFlatMapAndCombineCarryValueAndStatus() {
        final MutableAttribute<Integer> source = new MutableAttribute<>();
        final Attribute<Integer> doubled = source.map(x -> x * 2);
        // Nothing has been set yet, so the mapped attribute reports LOADING rather than a value.
        assertEquals(Attribute.Status.Code.LOADING, doubled.getValue().status.code);

        source.setReadyValue(3);
        assertTrue(doubled.getValue().isAvailable());
        assertEquals(6, (int) doubled.getValue().getValue());

        // flatMap follows both the source and the attribute its mapper hands out
        final MutableAttribute<String> inner = new MutableAttribute<>();
        // With source at 3 the mapper hands out inner, which is still unset, so flat is LOADING.
        // Once source becomes 9 the mapper returns the constant "big", and flat follows the new
        // attribute instead of inner.
        final Attribute<String> flat = source.flatMap(x -> x > 5 ? AttributesKt.toConstantAttribute("big") : inner);
        assertEquals(Attribute.Status.Code.LOADING, flat.getValue().status.code);
        inner.setReadyValue("small");
        assertEquals("small", flat.getValue().getValue());
        source.setReadyValue(9);
        assertEquals("big", flat.getValue().getValue());

        final MutableAttribute<Integer> other = new MutableAttribute<>();
        // The sum needs both inputs and stays unavailable until other is set. With source 9 and
        // other 1 it is 10. After source becomes 4 it is 5, and doubled, built earlier, follows to
        // 8.
        final Attribute<Integer> sum = ObservableCombiner.combine(source, other, (a, b) -> a + b);
        assertFalse(sum.getValue().isAvailable());
        other.setReadyValue(1);
        assertEquals(10, (int) sum.getValue().getValue());
        source.setReadyValue(4);
        assertEquals(5, (int) sum.getValue().getValue());
        assertEquals(8, (int) doubled.getValue().getValue());
    }

    @Test
    public void aNullConstantIsReadyWithNoValue() {
        final Attribute<Object> constant = AttributesKt.toConstantAttribute(null);
        assertTrue(constant.getValue().isAvailable());
        assertNull(constant.getValue().getValue());
    }

    @Test
    public void fiveInputCombinerRerunsWhenOneItemInputChanges() {
        final SimpleValue<Long> countA = new SimpleValue<>(1L);
        final SimpleValue<Long> countB = new SimpleValue<>(2L);
        final MutableAttribute<List<String>> items = new MutableAttribute<>();
        items.setReadyValue(Arrays.asList("a", "b"));
        // Each item gets its own count attribute: "a" follows countA (1) and "b" follows countB
        // (2).
        final Function<String, Attribute<?>> count = s -> AttributesKt.toAttribute("a".equals(s) ? countA : countB);
        final Function<String, Attribute<?>> name = AttributesKt::toConstantAttribute;
        final Function5<List<String>, Function<String, Object>, Function<String, Object>, Function<String, Object>, Function<String, Object>, List<String>> sorter =
                (list, n, c, unused1, unused2) -> {
                    final List<String> sorted = new ArrayList<>(list);
                    // The key is the negated count, so the order is descending: b (2) comes before
                    // a (1) at first, and a (5) comes before b (2) once countA is 5.
                    sorted.sort(Comparator.comparing(s -> -(Long) c.apply(s)));
                    return sorted;
                };
        // The raw casts let the differently typed functions through. The second function argument,
        // count, lines up with the sorter's third parameter, which is the one it reads.
        final Attribute<List<String>> sorted = AttributeCombiners.combine(items, (Function) name, (Function) count, (Function) name, (Function) name, (Function5) sorter);
        assertEquals(Arrays.asList("b", "a"), sorted.getValue().getValue());

        countA.setValue(5L);
        assertEquals(Arrays.asList("a", "b"), sorted.getValue().getValue());

        // an item leaving the collection leaves the result
        items.setReadyValue(Arrays.asList("b"));
        // Dropping "a" from the list drops it from the result, even though its count attribute
        // still exists.
        assertEquals(Arrays.asList("b"), sorted.getValue().getValue());
        items.setValue(Attribute.Data.empty());
        // An empty Data leaves the collection with no value, and the combined result then has no
        // value either, rather than an empty list.
        assertNull(sorted.getValue().getValue());
    }
}
