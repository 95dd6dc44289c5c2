/*
 * Combines attributes that are derived from each item of a collection-valued attribute. For every
 * item, one to four mapper functions produce attributes, which are registered in a
 * TaggedAttributesBuilder under fixed tags "1" to "4". A CollectionCache built from the collection
 * and this registration callback is mapped through MappedObservable.map. Its ItemLookup is passed
 * to the caller's output function together with one lookup function per mapper. Each lookup
 * function reads an item's value stored under its tag.
 */
package com.syvorix.attribute.impl.collect;

import com.syvorix.attribute.Attribute;
import com.syvorix.b.a.a.combine.MappedObservable;
import com.syvorix.util.Function4;
import com.syvorix.util.Function5;
import com.syvorix.util.function.BiAction;
import com.syvorix.util.function.BiFunction;
import com.syvorix.util.function.Function;

import java.util.Collection;

/**
 * Nice™ helper class to combine up to 4 attributes. Use {@link #combine(Attribute, Function, BiFunction)}, {@link #combine(Attribute, Function, Function, Function4)}
 * {@link #combine(Attribute, Function, Function, Function, Function, Function5)} to combine
 */
public final class AttributeCombiners {
    /**
     * These tags tie each put to its lookup, so mapper N's value is always read back under tag N.
     */
    private static final String TAG_1 = "1";
    private static final String TAG_2 = "2";
    private static final String TAG_3 = "3";
    private static final String TAG_4 = "4";

    /**
     * putAttributes registers the attributes for one item. combiner turns the resulting ItemLookup
     * into the output, mapped through MappedObservable.map.
     */
    private static <O, T, C extends Collection<? extends T>> Attribute<O> combineWith(final Attribute<? extends C> c,
                                                                                      final BiAction<TaggedAttributesBuilder<T>, T> putAttributes,
                                                                                      final Function<ItemLookup<T, C>, O> combiner) {
        // The CollectionCache receives the collection and the per-item registration callback. Its
        // result is then turned into O by the combiner.
        return MappedObservable.map(new CollectionCache<>(c, putAttributes), combiner);
    }

    /**
     * Methods to combine 1 attribute
     */
    public static <O, T, C extends Collection<? extends T>, I1>
    Attribute<O> combine(final Attribute<? extends C> c,
                          final Function<? super T, Attribute<? extends I1>> mapper1,
                          final BiFunction<C, Function<T, I1>, O> output) {
        // The output receives the collection and a function that returns, for an item, the value
        // of mapper1's attribute.
        return combineWith(c,
                (tab, item) -> putSingle(mapper1, tab, item),
                items -> (O) combineSingle(output, items)
        );
    }

    /**
     * Returns the tag "1" value recorded for the item. ItemLookup throws on a null item or on an
     * item that has no entry.
     */
    private static Object lookupFirstSingle(final ItemLookup lookup, final Object item) {
        return lookup.get(item, TAG_1);
    }

    /**
     * Methods to combine 2 attributes
     */
    public static <O, T, C extends Collection<? extends T>, I1, I2>
    Attribute<O> combine(final Attribute<? extends C> c,
                          final Function<? super T, ? extends Attribute<? extends I1>> mapper1,
                          final Function<? super T, ? extends Attribute<? extends I2>> mapper2,
                          final Function4<C, Function<T, I1>, Function<T, I2>, O> output) {
        // For item x, tags "1" and "2" hold mapper1(x) and mapper2(x). The output's second
        // function, called with x, returns the value stored under "2".
        return combineWith(c,
                (tab, item) -> putPair(mapper1, mapper2, tab, item),
                items -> (O) combinePair(output, items)
        );
    }

    private static Object lookupFirstPair(final ItemLookup lookup, final Object item) {
        return lookup.get(item, TAG_1);
    }

    private static Object lookupSecondPair(final ItemLookup lookup, final Object item) {
        return lookup.get(item, TAG_2);
    }

    /**
     * Methods to combine 4 attributes
     */
    public static <O, T, C extends Collection<? extends T>, I1, I2, I3, I4>
    Attribute<O> combine(final Attribute<? extends C> c,
                          final Function<? super T, Attribute<? extends I1>> mapper1,
                          final Function<? super T, Attribute<? extends I2>> mapper2,
                          final Function<? super T, Attribute<? extends I3>> mapper3,
                          final Function<? super T, Attribute<? extends I4>> mapper4,
                          final Function5<C, Function<T, I1>, Function<T, I2>, Function<T, I3>, Function<T, I4>, O> output) {
        // This works the same way with four mappers. Each output function reads the value stored
        // under the tag that matches its mapper's position.
        return combineWith(c,
                (tab, item) -> putFour(mapper1, mapper2, mapper3, mapper4, tab, item),
                items -> (O) combineFour(output, items)
        );
    }

    private static Object lookupFirst(final ItemLookup lookup, final Object item) {
        return lookup.get(item, TAG_1);
    }

    private static Object lookupSecond(final ItemLookup lookup, final Object item) {
        return lookup.get(item, TAG_2);
    }

    private static Object lookupThird(final ItemLookup lookup, final Object item) {
        return lookup.get(item, TAG_3);
    }

    private static Object lookupFourth(final ItemLookup lookup, final Object item) {
        return lookup.get(item, TAG_4);
    }

    /**
     * Raw types are used, so the cast to O in combine is unchecked and relies on the caller's
     * output function.
     */
    private static Object combineSingle(final BiFunction combiner, final ItemLookup lookup) {
        return combiner.apply(lookup.items, (Function<Object, Object>) item -> lookupFirstSingle(lookup, item));
    }

    /**
     * The four functions are passed in tag order, 1 through 4, which matches the order of the
     * output's parameters.
     */
    private static Object combineFour(final Function5 outputCombine, final ItemLookup lookup) {
        return outputCombine.apply(lookup.items,
                (Function<Object, Object>) item -> lookupFirst(lookup, item),
                (Function<Object, Object>) item -> lookupSecond(lookup, item),
                (Function<Object, Object>) item -> lookupThird(lookup, item),
                (Function<Object, Object>) item -> lookupFourth(lookup, item));
    }

    /**
     * The two functions are passed in tag order, 1 then 2, which matches the order of the output's
     * parameters.
     */
    private static Object combinePair(final Function4 outputCombine, final ItemLookup lookup) {
        return outputCombine.apply(lookup.items,
                (Function<Object, Object>) item -> lookupFirstPair(lookup, item),
                (Function<Object, Object>) item -> lookupSecondPair(lookup, item));
    }

    /**
     * Each mapper must return a non-null attribute, because put reads its value at once. Tags must
     * be distinct and must be added before build, or put throws IllegalStateException.
     */
    private static <T> void putFour(final Function<? super T, ? extends Attribute<?>> mapper1,
                                     final Function<? super T, ? extends Attribute<?>> mapper2,
                                     final Function<? super T, ? extends Attribute<?>> mapper3,
                                     final Function<? super T, ? extends Attribute<?>> mapper4,
                                     final TaggedAttributesBuilder<T> tab,
                                     final T item) {
        tab.put(TAG_1, mapper1.apply(item));
        tab.put(TAG_2, mapper2.apply(item));
        tab.put(TAG_3, mapper3.apply(item));
        tab.put(TAG_4, mapper4.apply(item));
    }

    /**
     * Registers the attributes from the two mappers for one item, under tags "1" and "2".
     */
    private static <T> void putPair(final Function<? super T, ? extends Attribute<?>> mapper1,
                                     final Function<? super T, ? extends Attribute<?>> mapper2,
                                     final TaggedAttributesBuilder<T> tab,
                                     final T item) {
        tab.put(TAG_1, mapper1.apply(item));
        tab.put(TAG_2, mapper2.apply(item));
    }

    /**
     * Registers the attribute from the single mapper for one item, under tag "1".
     */
    private static <T> void putSingle(final Function<? super T, ? extends Attribute<?>> mapper1,
                                       final TaggedAttributesBuilder<T> tab,
                                       final T item) {
        tab.put(TAG_1, mapper1.apply(item));
    }
}
