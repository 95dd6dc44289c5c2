/*
 * Builds a lookup from each column name of a cursor to its zero-based position, so row readers can
 * fetch columns by name without asking the cursor each time.
 */
package com.syvorix.android.database;

import android.database.Cursor;

import java.util.HashMap;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public final class CursorUtils {
    public static final CursorUtils INSTANCE = new CursorUtils();

    private CursorUtils() {
    }

    public static Map<String, Integer> columnIndexMap(Cursor cursor) {
        Intrinsics.checkParameterIsNotNull(cursor, "cursor");
        String[] columnNames = cursor.getColumnNames();
        Map<String, Integer> indexByName = new HashMap<>(columnNames.length);
        Intrinsics.checkExpressionValueIsNotNull(columnNames, "columnNames");
        int idx = 0;
        for (String name : columnNames) {
            // If a name repeats, put keeps the later index, e.g. columns [id, name, id] map id to
            // 2.
            indexByName.put(name, idx);
            idx++;
        }
        return indexByName;
    }
}
