package com.syvorix.attribute.impl.collect;

import com.syvorix.util.function.BiAction;
import com.syvorix.attribute.Attribute;
import com.syvorix.listener.ListenerRegistry;
import com.syvorix.observable.ObservableValue;
import com.syvorix.observable.ValueListener;
import com.syvorix.observable.api.ReadableValue;
import com.syvorix.util.IdentityWeakRef;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Attribute built from a collection attribute and one {@link TaggedAttributesBuilder} per distinct,
 * non-null element of that collection.
 *
 * <p>Diffs the input collection by key: allocates a {@link TaggedAttributesBuilder} (and invokes
 * {@code entryFactory}) once per distinct key, removes entries when their key leaves the
 * collection. A key that is removed and added again gets a new entry.
 *
 * <p>Status of the cached attribute: any error status of a watched entry attribute first, then
 * loading if any of them is loading, else ready. Only when everything is available is an
 * {@link ItemLookup} published.
 */
public final class CollectionCache<T, C extends Collection<? extends T>>
        extends ObservableValue<Attribute.Data<? extends ItemLookup<T, C>>>
        implements Attribute<ItemLookup<T, C>> {

    /**
     * Written only inside refreshLock by compute(), and published under the same lock.
     */
    private Attribute.Data<? extends ItemLookup<T, C>> state;
    private final Object refreshLock = new Object();
    private final Object stateLock = new Object();
    private final Map<T, TaggedAttributesBuilder<T>> entries = new HashMap<>();
    private C lastItemsSet = null;
    private final Attribute<? extends C> input;
    private final BiAction<TaggedAttributesBuilder<T>, T> entryFactory;
    private final ValueListener<Attribute.Data<? extends C>> inputListener = this::onInputChanged;
    private final ValueListener<Attribute.Data<?>> entryListener = this::onEntryChanged;
    /**
     * entryListener is held in its own field so that it stays reachable for as long as this cache
     * does.
     */
    private final IdentityWeakRef<ValueListener<Attribute.Data<?>>> entryObserver = new IdentityWeakRef<>(entryListener);

    /**
     * Each watched entry's registry is in at most one of these three collections.
     * aggregateStatus() reads only these.
     */
    private final Set<ListenerRegistry> presentKeys = new HashSet<>();
    private final Set<ListenerRegistry> loadingKeys = new HashSet<>();
    private final Map<ListenerRegistry, Status> errorKeys = new HashMap<>();
    /**
     * Bumped once per real recomputation. refresh() compares it to skip work that another call
     * already did.
     */
    private final AtomicInteger generation = new AtomicInteger();

    public CollectionCache(Attribute<? extends C> src, BiAction<TaggedAttributesBuilder<T>, T> entryFactory) {
        this.input = src;
        this.entryFactory = entryFactory;
        // Registered before the first refresh, so an input change during construction also
        // triggers a refresh.
        input.getObservers().addListener(inputListener);
        refresh();
    }

    /** Starts listening to an entry attribute and records its current status. */
    private void watchEntry(Attribute<?> entry) {
        entry.getObservers().addReference(entryObserver);
        classifyEntry(entry, true);
    }

    /**
     * Moves the entry's registry into the set matching its current status. {@code watched}
     * forces the move even if the registry was not tracked yet.
     */
    private void classifyEntry(ReadableValue<? extends Data<?>> entry, boolean watched) {
        synchronized(stateLock) {
            var registry = entry.getObservers();
            var data = entry.getValue();

            switch(data.status.code) {
                case Status.Code.NONE:
                    // The non-short-circuit | makes both removals always run. With || a registry
                    // could stay in two collections.
                    watched = watched | (presentKeys.remove(registry) | loadingKeys.remove(registry));
                    // An untracked registry is re-added only when watched is forced. A late
                    // callback after unwatchEntry therefore cannot put it back.
                    if(watched)
                        errorKeys.put(registry, data.status);
                    break;
                case Status.Code.LOADING:
                    watched = presentKeys.remove(registry) |
                            (errorKeys.remove(registry) != null) |
                            watched;
                    if(watched)
                        loadingKeys.add(registry);
                    break;
                case Status.Code.AVAILABLE:
                    watched = (errorKeys.remove(registry) != null) |
                            loadingKeys.remove(registry) |
                            watched;
                    if(watched)
                        presentKeys.add(registry);
                    break;
                default:
                    // Any other status code is rejected.
                    throw new IllegalStateException();
            }
        }
    }

    /** Stops listening to an entry attribute and forgets its status. */
    private void unwatchEntry(Attribute<?> entry) {
        // The registry is dropped from all three collections after detaching. A callback that
        // still arrives finds it untracked and leaves it out.
        entry.getObservers().removeListener(entryListener);
        synchronized(stateLock) {
            presentKeys.remove(entry.getObservers());
            loadingKeys.remove(entry.getObservers());
            errorKeys.remove(entry.getObservers());
        }
    }

    private void onEntryChanged(ReadableValue<? extends Data<?>> source, Data<?> oldVal, Data<?> newVal, boolean forced) {
        // Classify first, so that aggregateStatus() in the refresh already sees the new status.
        classifyEntry(source, false);
        refresh();
    }

    private void onInputChanged(ReadableValue<?> source, Data<?> oldVal, Data<?> newVal, boolean forced) {
        refresh();
    }

    private Data<? extends ItemLookup<T, C>> compute() {
        final Attribute.Data<? extends C> inputData = input.getValue();
        final boolean isInputAvail = inputData.status.code == Status.Code.AVAILABLE;
        final C itemsSet = (isInputAvail) ? inputData.getValue() : null;

        // The inputs are compared by identity. A new but equal collection is diffed again; a
        // collection mutated in place is not.
        if(itemsSet != lastItemsSet) {
            for(final Iterator<TaggedAttributesBuilder<T>> iter = entries.values().iterator(); iter.hasNext();) {
                final TaggedAttributesBuilder<T> entry = iter.next();
                // When the input is unavailable, itemsSet is null and every entry is dropped.
                if((itemsSet == null) || !itemsSet.contains(entry.value)) {
                    // onRemove is called for every attribute of the entry, but only if the entry
                    // was watched.
                    if(entry.built)
                        for(final var a : entry.attributes.values())
                            entry.removeConsumer.accept(a);
                    iter.remove();
                }
            }
            if(itemsSet != null)
                for(final T key : itemsSet) {
                    // Null keys are skipped. A key that repeats in the collection still gets only
                    // one entry.
                    if(key != null && !entries.containsKey(key)) {
                        final TaggedAttributesBuilder<T> entry = new TaggedAttributesBuilder<>(a -> watchEntry(a), a -> unwatchEntry(a), key);
                        // The factory runs before the entry is stored, so the entry is not in
                        // entries while the factory runs.
                        entryFactory.accept(entry, key);
                        entries.put(key, entry);
                    }
                }
            lastItemsSet = itemsSet;
        }

        if(isInputAvail) {
            // An error or loading status of any watched attribute wins before the per-entry data
            // is looked at.
            final Status status = aggregateStatus();
            if(status.code != Status.Code.AVAILABLE) {
                return new Data<>(null, status);
            }

            final HashMap<T, TagMap<T>> tagMaps = new HashMap<>(entries.size());
            for(final TaggedAttributesBuilder<T> e : entries.values()) {
                final var entryData = e.build();
                // Even with an aggregate of ready, one entry may still be unavailable. The first
                // one found in HashMap order decides the status.
                if(entryData.status.code != Status.Code.AVAILABLE) {
                    return new Data<>(null, entryData.status);
                }
                tagMaps.put(e.value, new TagMap<>(e.value, entryData.getValue()));
            }
            return new Data<>(new ItemLookup<>(itemsSet, tagMaps), Ready.INSTANCE);
        } else {
            // The input's non-available status is passed through unchanged.
            return new Data<>(null, inputData.status);
        }
    }

    /** Recomputes the state unless another call already did so after this one started, then publishes it. */
    private void refresh() {
        // Read before taking the lock. Example: calls A and B both read 5; A wins the CAS to 6 and
        // computes; B's CAS then fails and B publishes A's newer state.
        final int start = generation.get();
        synchronized(refreshLock) {
            if(generation.compareAndSet(start, start + 1)) {
                state = compute();
            }
            // Published inside the lock, so an older state can't be published after a newer one.
            setValue(state);
        }
    }

    private Status aggregateStatus() {
        synchronized(stateLock) {
            if(!errorKeys.isEmpty()) {
                // With several errors, the choice follows HashMap iteration order.
                return errorKeys.values().iterator().next();
            } else if(!loadingKeys.isEmpty()) {
                return Attribute.Loading.INSTANCE;
            } else {
                return Attribute.Ready.INSTANCE;
            }
        }
    }
}
