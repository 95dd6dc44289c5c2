package com.syvorix.fast;

import java.util.Map;

/**
 * Reads a column's index from the map that CursorUtils.columnIndexMap builds.
 */
public final class ColumnIndexes {

    private ColumnIndexes() {
    }

    public static Integer indexOf(Map<String, Integer> columnIndexes, String column) {
        final Integer index = columnIndexes.get(column);
        if (index == null) throw new IllegalArgumentException("No column " + column);
        return index;
    }
}
