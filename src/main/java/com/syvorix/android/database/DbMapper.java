/*
 * Base for mapping one row type to and from SQLite: subclasses supply the insert statement, how to
 * read a row from a cursor and how to bind a row to that statement. readAll turns a whole cursor
 * into a list, and insertAll compiles the statement once and runs it for each row.
 */
package com.syvorix.android.database;

import android.database.Cursor;

import io.requery.android.database.sqlite.SQLiteDatabase;
import io.requery.android.database.sqlite.SQLiteStatement;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kotlin.collections.ArraysKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Intrinsics;

public abstract class DbMapper<T> {
    public abstract SQLiteStatement compileStatement(SQLiteDatabase db);

    public abstract T readRow(Cursor c, Map<String, Integer> columnIndex);

    public abstract void bindRow(SQLiteStatement s, T row);

    /**
     * Closes the cursor in every case, including when readRow throws, so callers must not use it
     * afterwards.
     */
    public final List<T> readAll(Cursor c) {
        Intrinsics.checkParameterIsNotNull(c, "cursor");
        try {
            Map<String, Integer> columnIndex = CursorUtils.columnIndexMap(c);
            // getCount sizes the list up front; the loop expects the cursor to start before the
            // first row, so that moveToNext visits each row once.
            List<T> rows = new ArrayList<>(c.getCount());
            while (c.moveToNext())
                rows.add(readRow(c, columnIndex));
            return rows;
        } finally {
            c.close();
        }
    }

    public final void insertAll(SQLiteDatabase db, T... bindings) {
        Intrinsics.checkParameterIsNotNull(db, "db");
        Intrinsics.checkParameterIsNotNull(bindings, "bindings");
        List<T> rows = ArraysKt.asList(bindings);
        Intrinsics.checkParameterIsNotNull(db, "db");
        Intrinsics.checkParameterIsNotNull(rows, "bindings");
        // One compiled statement is reused: each bindRow overwrites the previous bindings before
        // execute. On failure the statement is closed with the error attached and the error is
        // rethrown; otherwise it is closed after the last row.
        Closeable closeable = compileStatement(db);
        Throwable cause = null;
        try {
            SQLiteStatement s = (SQLiteStatement) closeable;
            for (T t : rows) {
                bindRow(s, t);
                s.execute();
            }
        } catch (Throwable e) {
            cause = e;
            CloseableKt.closeFinally(closeable, cause);
            throw e;
        }
        CloseableKt.closeFinally(closeable, cause);
    }
}
