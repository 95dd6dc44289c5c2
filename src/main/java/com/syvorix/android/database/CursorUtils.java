package com.syvorix.android.database;

import android.database.Cursor;

import java.util.HashMap;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public final class CursorUtils {
    public static final CursorUtils INSTANCE = new CursorUtils();

    private CursorUtils() {
    }

    /**
     * Maps each column name to its index. If names repeat, as can happen in joins, the last index
     * wins because later puts overwrite.
     */
    public static Map<String, Integer> columnIndexMap(Cursor c) {
        Intrinsics.checkParameterIsNotNull(c, "cursor");
        String[] columnNames = c.getColumnNames();
        Map<String, Integer> l = new HashMap<>(columnNames.length);
        Intrinsics.checkExpressionValueIsNotNull(columnNames, "columnNames");
        int idx = 0;
        for (String s : columnNames) {
            l.put(s, idx);
            idx++;
        }
        return l;
    }
}
