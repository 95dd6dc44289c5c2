/*
 * Opens the SQLite database named FastDB at schema version 3 through requery's SQLiteOpenHelper,
 * as the single INSTANCE built on the application context. It creates the App table of per-package
 * settings and brings older databases up to that schema.
 */
package com.syvorix.fast.app;

import android.annotation.SuppressLint;

import com.syvorix.android.application.BaseApplication;

import io.requery.android.database.sqlite.SQLiteDatabase;
import io.requery.android.database.sqlite.SQLiteOpenHelper;

import kotlin.jvm.internal.Intrinsics;

@SuppressLint({"StaticFieldLeak"})
public final class FastDB extends SQLiteOpenHelper {
	private FastDB() {
		super(BaseApplication.getInstance(), "FastDB", null, 3);
	}

	@Override
	public final void onCreate(SQLiteDatabase sqLiteDatabase) {
		Intrinsics.checkParameterIsNotNull(sqLiteDatabase, "sqLiteDatabase");
		sqLiteDatabase.execSQL("CREATE TABLE App(packageName TEXT NOT NULL PRIMARY KEY, openCount INTEGER NOT NULL DEFAULT 0,priority INTEGER NOT NULL DEFAULT 0,lastOpen INTEGER DEFAULT NULL,hide INTEGER NOT NULL DEFAULT 0,alternativeName TEXT DEFAULT NULL)");
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Intrinsics.checkParameterIsNotNull(db, "db");
		// Databases below version 3 lack the priority column; its default 0 fills existing rows.
		if (oldVersion < 3) {
			db.execSQL("ALTER TABLE App ADD priority INTEGER NOT NULL DEFAULT 0");
		}

	}

	public static final FastDB INSTANCE;

	static {
		INSTANCE = new FastDB();
	}
}
