/*
 * Stand-in for the SQLiteStatement of io.requery:sqlite-android, whose native AAR can't load on
 * the JVM. Only the members the app calls; each hands on to android.database.sqlite.
 */
package io.requery.android.database.sqlite;

import java.io.Closeable;

public final class SQLiteStatement implements Closeable {

    private final android.database.sqlite.SQLiteStatement statement;

    SQLiteStatement(android.database.sqlite.SQLiteStatement statement) {
        this.statement = statement;
    }

    public void bindString(int index, String value) {
        statement.bindString(index, value);
    }

    public void bindLong(int index, long value) {
        statement.bindLong(index, value);
    }

    public void bindNull(int index) {
        statement.bindNull(index);
    }

    public void execute() {
        statement.execute();
    }

    @Override
    public void close() {
        statement.close();
    }
}
