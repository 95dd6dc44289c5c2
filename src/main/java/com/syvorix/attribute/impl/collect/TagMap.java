package com.syvorix.attribute.impl.collect;

import java.util.Map;

/** Tags of one item of an {@link ItemLookup}. Reading a tag that is not present throws; a present tag may be null. */
public final class TagMap<T> {
    private final T key;
    private final Map<String, Object> values;

    public TagMap(T key, Map<String, Object> values) {
        this.key = key;
        this.values = values;
    }

    private <O> O find(String name) {
        return (O)values.get(name);
    }

    public final <O> O getTag(String name) {
        final Object r = find(name);
        // A null result can mean either absent or present with a null value. Only an absent name
        // throws.
        if(r == null) {
            if(!values.containsKey(name))
                throw new IllegalArgumentException("Tag " + name + " is not present");
        }
        return (O)r;
    }
}
