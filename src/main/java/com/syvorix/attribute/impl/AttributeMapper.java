package com.syvorix.attribute.impl;

import com.syvorix.attribute.Attribute;

/**
 * @param <I> input type
 * @param <O> output type
 */
public interface AttributeMapper<I, O> {
    /**
     * The returned attribute's Data, status included, becomes the flat-mapped result.
     */
    Attribute<? extends O> apply(final I value);
}
