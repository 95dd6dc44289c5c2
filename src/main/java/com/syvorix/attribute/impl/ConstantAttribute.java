package com.syvorix.attribute.impl;

import com.syvorix.attribute.Attribute;
import com.syvorix.observable.transform.ConstantValue;

public final class ConstantAttribute<T> extends ConstantValue<Attribute.Data<? extends T>> implements Attribute<T> {
    /**
     * Shared Ready instances for null, true, false, 0L and 1L; of(value) returns these instead of
     * allocating.
     */
    private static ConstantAttribute<Object> NULL = new ConstantAttribute<>((Object) null);
    private static ConstantAttribute<Boolean> TRUE = new ConstantAttribute<>(Boolean.TRUE);
    private static ConstantAttribute<Boolean> FALSE = new ConstantAttribute<>(Boolean.FALSE);
    private static ConstantAttribute<Long> ZERO = new ConstantAttribute<>(0L);
    private static ConstantAttribute<Long> ONE = new ConstantAttribute<>(1L);

    private ConstantAttribute(final Attribute.Data<? extends T> data) {
        super(data);
    }

    private ConstantAttribute(final T value) {
        super(new Attribute.Data<>(value, Attribute.Ready.INSTANCE));
    }

    /**
     * @param data must not be null
     * @param <T> data generic type
     * @return always a {@link ConstantAttribute} for the specified data
     */
    public static <T> ConstantAttribute<T> of(final Attribute.Data<? extends T> data) {
        // Rejected here rather than left to fail on first read.
        if (data == null) {
            throw new IllegalArgumentException("Data cannot be null");
        }
        return new ConstantAttribute<>(data);
    }

    /**
     * @param value value may be null
     * @param <T>   value generic type
     * @return always a {@link ConstantAttribute} for the specified value
     */
    public static <T> ConstantAttribute<T> of(final T value) {
        // Only Long is cached: Integer 0 or Long 2 get a new instance each call.
        if (value == null) {
            return (ConstantAttribute<T>) NULL;
        } else if (Boolean.TRUE.equals(value)) {
            return (ConstantAttribute<T>) TRUE;
        } else if (Boolean.FALSE.equals(value)) {
            return (ConstantAttribute<T>) FALSE;
        } else if (value instanceof Long && ((Long) value) == 0) {
            return (ConstantAttribute<T>) ZERO;
        } else if (value instanceof Long && ((Long) value) == 1) {
            return (ConstantAttribute<T>) ONE;
        }
        return new ConstantAttribute<>(value);
    }

    /**
     * @param value  value may be null
     * @param status can be any™, no constrain
     * @param <T>    value generic type
     * @return always a {@link ConstantAttribute} for the specified value and status
     */
    public static <T> ConstantAttribute<T> of(final T value, final Status status) {
        // A null status fails in the Data constructor's non-null check.
        return of(new Attribute.Data<>(value, status));
    }
}
