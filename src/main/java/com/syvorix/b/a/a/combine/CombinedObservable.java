package com.syvorix.b.a.a.combine;

import com.syvorix.util.function.BiFunction;
import com.syvorix.attribute.Attribute;
import com.syvorix.attribute.impl.ConstantAttribute;
import com.syvorix.observable.api.ReadableValue;
import com.syvorix.observable.transform.CombinedValue;
import com.syvorix.observable.transform.ConstantValue;

/**
 * Two-source combine over {@link Attribute.Data} readers: {@code AVAILABLE × AVAILABLE → AVAILABLE}
 * with {@code f} applied to both values; otherwise the status is
 * {@link Attribute.Status#max(Attribute.Status, Attribute.Status)} of both statuses.
 */
final class CombinedObservable<I1, I2, O>
        extends CombinedValue<Attribute.Data<? extends O>, Attribute.Data<? extends I1>, Attribute.Data<? extends I2>>
        implements Attribute<O> {

    private CombinedObservable(
            ReadableValue<? extends Attribute.Data<? extends I1>> left,
            ReadableValue<? extends Attribute.Data<? extends I2>> right,
            BiFunction<? super I1, ? super I2, ? extends O> f) {
        // Recomputes the result from both current source values through combineResults().
        super(left, right, (l, r) -> combineResults(l, r, f));
    }

    private static <I1, I2, O> Attribute.Data<? extends O> combineResults(
            Attribute.Data<? extends I1> l,
            Attribute.Data<? extends I2> r,
            BiFunction<? super I1, ? super I2, ? extends O> f) {
        // The result is Ready whatever the two available statuses were.
        if(l.status.code == Attribute.Status.Code.AVAILABLE && r.status.code == Attribute.Status.Code.AVAILABLE)
            return new Attribute.Data<>(f.apply(l.getValue(), r.getValue()), Attribute.Ready.INSTANCE);
        // f is never called here; the stronger status per Status.max is kept.
        return new Attribute.Data<>(null, Attribute.Status.max(l.status, r.status));
    }

    /** Builds a constant, mapped or combined attribute depending on which sources are constant. */
    static <I1, I2, O> Attribute<O> create(
            ReadableValue<? extends Attribute.Data<? extends I1>> left,
            ReadableValue<? extends Attribute.Data<? extends I2>> right,
            BiFunction<? super I1, ? super I2, ? extends O> f) {
        boolean leftConst = left instanceof ConstantValue<?>;
        boolean rightConst = right instanceof ConstantValue<?>;
        // Both sides are fixed, so f is applied at most once, right now.
        if(leftConst && rightConst) {
            return ConstantAttribute.of(combineResults(left.getValue(), right.getValue(), f));
        } else if(leftConst) {
            // Left is a known result: if available, apply its value as I1 to each right value.
            if(left.getValue().isAvailable())
                return MappedObservable.<O, I2>map(right,
                        rightVal -> f.apply(left.getValue().getValue(), rightVal));
            // The left side is not available, so the right source is never read and the result
            // keeps the left status forever.
            return ConstantAttribute.of(null, left.getValue().status);
        } else if(rightConst) {
            // Same as the constant-left case, with the constant value passed as f's second
            // argument.
            if(right.getValue().isAvailable())
                return MappedObservable.<O, I1>map(left,
                        leftVal -> f.apply(leftVal, right.getValue().getValue()));
            return ConstantAttribute.of(null, right.getValue().status);
        } else {
            // Neither side is constant, so both are observed.
            return new CombinedObservable<>(left, right, f);
        }
    }
}
