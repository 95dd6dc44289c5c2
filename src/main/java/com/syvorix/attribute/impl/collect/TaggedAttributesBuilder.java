package com.syvorix.attribute.impl.collect;

import com.syvorix.attribute.Attribute;
import com.syvorix.util.function.Action;

import java.util.HashMap;
import java.util.Map;

/**
 * Class used to build a set of attributes with a string tag as identifier
 *
 * @param <T> value type
 */
public final class TaggedAttributesBuilder<T> {

    private final Action<Attribute<?>> buildConsumer;
    final Action<Attribute<?>> removeConsumer;
    final T value;
    final HashMap<String, Attribute<?>> attributes = new HashMap<>();

    /**
     * Constructor.
     *
     * @param buildConsumer  Action called on every attribute the first time the attributes are built
     * @param removeConsumer Action called on every attribute when the owner drops this builder
     * @param value          optional user object to pass around
     */
    public TaggedAttributesBuilder(final Action<Attribute<?>> buildConsumer, final Action<Attribute<?>> removeConsumer, final T value) {
        this.buildConsumer = buildConsumer;
        this.removeConsumer = removeConsumer;
        this.value = value;
    }

    boolean built = false;

    /**
     * The first call runs buildConsumer once per attribute, and every call collects current
     * values. One unavailable attribute makes the whole result unavailable. Which status is
     * reported follows HashMap order, not priority.
     */
    final Attribute.Data<Map<String, Object>> build() {
        if (!this.built) {
            for (final Attribute<?> a : this.attributes.values()) {
                this.buildConsumer.accept(a);
            }
            this.built = true;
        }
        final Map<String, Object> values = new HashMap<>(this.attributes.size());

        for (final Map.Entry<String, Attribute<?>> entry : this.attributes.entrySet()) {
            final Attribute.Data<?> data = entry.getValue().getValue();
            if (data.status.code == Attribute.Status.Code.AVAILABLE) {
                values.put(entry.getKey(), data.getValue());
            } else {
                return new Attribute.Data<>(null, data.status);
            }
        }
        return new Attribute.Data<>(values, Attribute.Ready.INSTANCE);
    }

    public final void put(final String tag, final Attribute<?> attribute) {
        // Once buildConsumer has seen the attributes, the set is frozen.
        if (this.built) {
            throw new IllegalStateException();
        }
        // On a duplicate tag the new attribute has already replaced the old one in the map before
        // the throw.
        if (this.attributes.put(tag, attribute) != null) {
            throw new IllegalStateException("Multiple attributes for tag " + tag);
        }
        // Reading right away starts lazy attributes such as MappedAttribute. A null attribute
        // fails here.
        attribute.getValue();
    }
}
