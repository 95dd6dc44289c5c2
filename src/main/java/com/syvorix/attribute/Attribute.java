/*
 * Attribute is a readable value whose content is a Data pairing a value with a Status, where only
 * the AVAILABLE code means the value is usable. The default methods derive new attributes: map
 * delegates to MappedObservable.map, flatMap switches to an attribute chosen per value, and
 * observe exposes only the inner value. Status orders instances by priority alone. Ready and
 * Loading are shared subclasses, and Data is an immutable pair whose equality covers both the
 * value and the status.
 */
package com.syvorix.attribute;

import com.syvorix.attribute.impl.AttributeMapper;
import com.syvorix.attribute.impl.ConstantAttribute;
import com.syvorix.attribute.impl.MappedAttribute;
import com.syvorix.b.a.a.combine.MappedObservable;
import com.syvorix.observable.api.ReadableValue;
import com.syvorix.observable.transform.ConstantValue;
import com.syvorix.observable.transform.MappedValue;
import com.syvorix.util.function.Function;

import static com.syvorix.util.NonNull.requireNonNull;

public interface Attribute<T> extends ReadableValue<Attribute.Data<? extends T>> {

    default <O> Attribute<O> map(final Function<? super T, ? extends O> mapper) {
        return MappedObservable.map(this, mapper);
    }

    default <O> Attribute<O> flatMap(final AttributeMapper<? super T, ? extends O> mapper) {
        return this.flatMapImpl(mapper);
    }

    /**
     * A constant source is resolved once, with no tracking. Data("x", Ready) returns
     * mapper.apply("x") itself. Data(null, Ready) returns a constant null attribute with Ready
     * status. Data(v, Loading) returns a constant null value that keeps the Loading status. Any
     * other source gets a MappedAttribute that follows its changes.
     */
    default <O> Attribute<O> flatMapImpl(final AttributeMapper<? super T, ? extends O> mapper) {
        if (this instanceof ConstantValue) {
            final Attribute.Data<? extends T> data = this.getValue();
            if (data.isAvailable())
                return data.getValue() != null ? (Attribute<O>) mapper.apply(data.getValue()) : ConstantAttribute.<O>of((O) null);
            return ConstantAttribute.of(null, data.status);
        } else return new MappedAttribute<>(this, mapper);
    }

    /**
     * @return a ReadableValue which uses, as the actual value, the value inside this one's Data.
     * No other transformation is done
     */
    default ReadableValue<T> observe() {
        // The status is dropped, so a loading Data surfaces here as whatever value it holds, often
        // null.
        return new MappedValue<>(this, Data::getValue);
    }

    /**
     * Ordering uses priority only and ignores code. Status does not override equals, so Data
     * equality compares statuses by identity.
     */
    class Status implements Comparable<Status> {
        private final int priority;
        public final int code;

        public Status(final int priority, final int code) {
            this.priority = priority;
            this.code = code;
        }

        /**
         * Only a strictly higher priority wins, and a tie returns s2. For example, max(Ready,
         * Loading) compares 1 with 2 and returns Loading.
         */
        public static Status max(final Status s1, final Status s2) {
            if (s1.priority > s2.priority) {
                return s1;
            } else {
                return s2;
            }
        }

        @Override
        public int compareTo(final Status o) {
            return Integer.compare(this.priority, o.priority);
        }

        public static final class Code {
            public static final int NONE = 1;
            //Not ready yet
            public static final int LOADING = 2;
            //Ready
            public static final int AVAILABLE = 3;

            private static final int[] ALL_CODES = new int[]{NONE, LOADING, AVAILABLE};

            /**
             * @return all the valid codes for Status class
             */
            public static int[] values() {
                // A copy is returned, so callers cannot change the shared array.
                return ALL_CODES.clone();
            }

            protected Code() {

            }
        }
    }

    final class Ready extends Status {
        /**
         * Priority 1 is lower than Loading's 2, so max and compareTo rank Ready below Loading.
         */
        public static Attribute.Ready INSTANCE = new Ready();

        private Ready() {
            super(1, Code.AVAILABLE);
        }
    }

    final class Loading extends Status {
        public static Attribute.Loading INSTANCE = new Loading();

        public Loading() {
            super(2, Code.LOADING);
        }
    }

    /**
     * Represents the data of a {@link Attribute}, which is made up of two parts:
     * <ul>
     * <li>A value</li>
     * <li>A status</li>
     * </ul>
     */
    final class Data<T> {
        /**
         * The shared empty Data has a null value and Loading status, so it is never available.
         */
        public static Attribute.Data EMPTY = new Attribute.Data(null, Loading.INSTANCE);

        private final T value;
        public final Status status;

        public Data(final T value, final Status status) {
            requireNonNull(status, "status==null");
            this.value = value;
            this.status = status;
        }

        public static <T> Attribute.Data<T> empty() {
            // The same raw instance is returned for every type argument, and this is safe only
            // because Data is immutable.
            return EMPTY;
        }

        public final T getValue() {
            return value;
        }

        /**
         * Only the code is checked, so any Status whose code is AVAILABLE counts, whatever its
         * priority.
         */
        public final boolean isAvailable() {
            return this.status.code == Status.Code.AVAILABLE;
        }

        @Override
        public final boolean equals(final Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            final Data<?> data = (Data<?>) o;

            return (this.value != null ? this.value.equals(data.value) : data.value == null) && this.status.equals(data.status);
        }

        @Override
        public final int hashCode() {
            // The hash is built from the same two fields that equals compares, with a null value
            // contributing 0.
            int result = this.value != null ? this.value.hashCode() : 0;
            result = 31 * result + this.status.hashCode();
            return result;
        }

        @Override
        public final String toString() {
            return "[" + this.value + ";" + this.status + ']';
        }
    }
}
