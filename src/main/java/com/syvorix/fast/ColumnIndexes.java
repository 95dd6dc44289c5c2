package com.syvorix.fast;

import java.util.Map;

/**
 * Reads a column's index from the map that CursorUtils.columnIndexMap builds.
 */
public final class ColumnIndexes {

    private ColumnIndexes() {
    }

    public static Integer indexOf(Map<String, Integer> columnIndexes, String column) {
        return columnIndexes.get(column);
    }
}
