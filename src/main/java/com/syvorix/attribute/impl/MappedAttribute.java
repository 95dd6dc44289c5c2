/*
 * Implements flatMap for attributes that can change. While the source is available, its value is
 * passed to the mapper, and the returned attribute is listened to. The cached Data is rebuilt
 * whenever the source or that inner attribute changes, then pushed through updateValue. Nothing is
 * observed until the first getValue call, which attaches the source listener and computes the
 * first value. Listener swaps and cache rebuilds from the source happen under the shared lock.
 */
package com.syvorix.attribute.impl;

import com.syvorix.attribute.Attribute;
import com.syvorix.observable.ObservableValue;
import com.syvorix.observable.ValueListener;
import com.syvorix.observable.api.ReadableValue;

/**
 * @param <I> The input type of the mapping function
 * @param <O> The output type of the mapping function
 *
 */
public final class MappedAttribute<I, O> extends ObservableValue<Attribute.Data<? extends O>> implements Attribute<O> {
    private final Attribute<? extends I> source;
    private final AttributeMapper<? super I, ? extends O> mapper;
    /**
     * This constructor sets it false, so a null input is never passed to the mapper and yields
     * Data(null, source status).
     */
    private final boolean mapsNull;

    private final ValueListener<Attribute.Data<?>> sourceObserver = this::onSourceChanged;
    private final ValueListener<Attribute.Data<?>> mappedObserver = this::onMappedChanged;

    /**
     * This flag lets the first available input be mapped even when it is null, since lastInput
     * starts as null.
     */
    private boolean hasInput = false;
    private I lastInput;
    private Attribute<? extends O> mappedAttribute;

    private boolean started = false;

    /**
     * A change in the inner attribute leaves the mapping as it is and only rebuilds the cache,
     * then forces a notification.
     */
    private void onMappedChanged(final ReadableValue<? extends Attribute.Data<?>> value, final Attribute.Data<?> oldData, final Attribute.Data<?> newData, final boolean forced) {
        this.updateCachedData();
        this.refresh(true);
    }

    private void refresh(final boolean forced) {
        this.updateValue(this.cachedData, true, forced);
    }

    /**
     * The mapping and cache are rebuilt together under the lock so they stay consistent. The
     * refresh runs after the lock is released.
     */
    private void onSourceChanged(final ReadableValue<? extends Attribute.Data<?>> value, final Attribute.Data<?> oldData, final Attribute.Data<?> newData, final boolean forced) {
        synchronized (this.lock) {
            this.updateMapping();
            this.updateCachedData();
        }
        this.refresh(true);
    }

    private Data<? extends O> cachedData = null;

    @Override
    public final Data<? extends O> getValue() {
        // The first call wires the listener and computes the value inside a double-checked lock,
        // so concurrent first calls set up only once.
        if (!this.started) {
            synchronized (this.lock) {
                if (!this.started) {
                    this.source.getObservers().addListener(this.sourceObserver);
                    this.updateMapping();
                    this.updateCachedData();
                    this.refresh(false);
                    this.started = true;
                }
            }
        }
        return super.getValue();
    }

    private void updateMapping() {
        final Data<? extends I> sourceData = this.source.getValue();
        // A source that is not available detaches and forgets the inner attribute. hasInput stays
        // true, so a later null input is not remapped.
        if (sourceData.status.code != Status.Code.AVAILABLE) {
            if (this.mappedAttribute != null) {
                this.mappedAttribute.getObservers().removeListener(this.mappedObserver);
            }
            this.lastInput = null;
            this.mappedAttribute = null;
        } else {
            final I input = sourceData.getValue();
            // Inputs are compared by identity, so an equal but distinct object still triggers a
            // remap. For example, two separate new String("a") instances cause two mapper calls.
            if (!this.hasInput || input != this.lastInput) {
                if (this.mappedAttribute != null) {
                    this.mappedAttribute.getObservers().removeListener(this.mappedObserver);
                }
                final Attribute<? extends O> mappedAttribute = input == null && !this.mapsNull ? null : this.mapper.apply(input);
                this.hasInput = true;
                this.lastInput = input;
                this.mappedAttribute = mappedAttribute;
                if (mappedAttribute != null) {
                    mappedAttribute.getObservers().addListener(this.mappedObserver);
                }
            }
        }
    }

    private void updateCachedData() {
        synchronized (this.lock) {
            final Data<? extends I> sourceData = this.source.getValue();
            // Available with an inner attribute gives that attribute's Data, status included.
            // Otherwise the result is a null value with the source status, for example Data(null,
            // Loading) while loading, or Data(null, Ready) for a null input.
            this.cachedData = sourceData.status.code == Status.Code.AVAILABLE && this.mappedAttribute != null ? this.mappedAttribute.getValue()
                    : new Data<>(null, sourceData.status);
        }
    }

    public MappedAttribute(final Attribute<? extends I> source, final AttributeMapper<? super I, ? extends O> mapper) {
        this.source = source;
        this.mapper = mapper;
        this.mapsNull = false;
    }
}
