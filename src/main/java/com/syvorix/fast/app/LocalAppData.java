/*
 * Holds each package's settings (open count, priority, last-open time, hidden flag, alternative
 * name) in SimpleValue holders and persists them to the App table of FastDB. Instances are shared
 * through a static map keyed by package name: the first getOrCreate reads every stored row into
 * that map, and later calls return or add entries. LocalAppDataTable converts between rows and
 * instances, and the setters write the whole row back through save.
 */
package com.syvorix.fast.app;

import android.database.Cursor;

import com.syvorix.android.database.DbMapper;
import com.syvorix.fast.ColumnIndexes;
import com.syvorix.observable.SimpleValue;

import io.requery.android.database.sqlite.SQLiteDatabase;
import io.requery.android.database.sqlite.SQLiteStatement;

import java.util.HashMap;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

import org.threeten.bp.Instant;

public final class LocalAppData {
	/**
	 * One instance per package, shared by every caller of getOrCreate, which works on it under
	 * this map's lock.
	 */
	private static final Map<String, LocalAppData> instances = new HashMap<>();
	/**
	 * Set before the first load's query and never reset, so stored rows are read at most once per
	 * process.
	 */
	private static boolean loaded;

	private LocalAppData(String packageName) {
		this.packageName = packageName;
		// Defaults mirror the column defaults: counts 0, not hidden, lastOpen and alternativeName
		// constructed with no initial value to match their NULL defaults.
		this.openCount = new SimpleValue<>(Long.valueOf(0L));
		this.priority = new SimpleValue<>(Long.valueOf(0L));
		this.lastOpen = new SimpleValue<>();
		this.hide = new SimpleValue<>(Boolean.FALSE);
		this.alternativeName = new SimpleValue<>();
	}

	/**
	 * Writes all six columns on the caller's thread; the INSERT OR REPLACE statement overwrites
	 * any row with the same packageName key.
	 */
	final void save() {
		SQLiteDatabase writableDatabase = FastDB.INSTANCE.getWritableDatabase();
		Intrinsics.checkExpressionValueIsNotNull(writableDatabase, "FastDB.writableDatabase");
		LocalAppDataTable.INSTANCE.insertAll(writableDatabase, new LocalAppData[]{this});
	}

	/**
	 * The value is set before save so the stored row carries it.
	 */
	public final void setAlternativeName(String alternativeName) {
		this.alternativeName.setValue(alternativeName);
		this.save();
	}

	public final void setHidden(boolean hidden) {
		this.hide.setValue(Boolean.valueOf(hidden));
		this.save();
	}

	final String packageName;
	final SimpleValue<Long> openCount;
	public final SimpleValue<Long> priority;
	final SimpleValue<Instant> lastOpen;
	public final SimpleValue<Boolean> hide;
	public final SimpleValue<String> alternativeName;
	public static final LocalAppDataFactory FACTORY = new LocalAppDataFactory((byte) 0);

	/**
	 * These accessors hand out the holders themselves; setting a value through them does not save
	 * it.
	 */
	public static final SimpleValue getOpenCount(LocalAppData localAppData) {
		return localAppData.openCount;
	}

	public static final SimpleValue getPriority(LocalAppData localAppData) {
		return localAppData.priority;
	}

	public static final Map getInstances() {
		return instances;
	}

	public static final SimpleValue getLastOpen(LocalAppData localAppData) {
		return localAppData.lastOpen;
	}

	public static final boolean isLoaded() {
		return loaded;
	}

	public static final SimpleValue getHide(LocalAppData localAppData) {
		return localAppData.hide;
	}

	public static final void markLoaded() {
		loaded = true;
	}

	public static final SimpleValue getAlternativeName(LocalAppData localAppData) {
		return localAppData.alternativeName;
	}

	public static final class LocalAppDataFactory {
		/**
		 * Returns the shared instance for the package, loading all stored rows on first use.
		 */
		public static LocalAppData getOrCreate(String packageName) {
			Intrinsics.checkParameterIsNotNull(packageName, "packageName");
			LocalAppData localAppData;
			synchronized (LocalAppData.getInstances()) {
				// loaded is marked before querying so that the getOrCreate calls readRow makes
				// while rows are read re-enter this lock on the same thread, see it true and go
				// straight to the map instead of loading again.
				if (!LocalAppData.isLoaded()) {
					LocalAppData.markLoaded();
					SQLiteDatabase readableDatabase = FastDB.INSTANCE.getReadableDatabase();
					Intrinsics.checkExpressionValueIsNotNull(readableDatabase, "FastDB.readableDatabase");
					Intrinsics.checkParameterIsNotNull(readableDatabase, "db");
					Cursor cursor = readableDatabase.rawQuery("SELECT packageName, openCount, priority, lastOpen, hide, alternativeName FROM App",
							(String[]) null);
					Intrinsics.checkExpressionValueIsNotNull(cursor, "db.rawQuery(\n           \u2026   null\n                )");
					LocalAppDataTable.INSTANCE.readAll(cursor);
				}
				Map map = LocalAppData.getInstances();
				Object existing = map.get(packageName);
				// A package with no stored row gets a fresh instance with defaults, not written
				// until save is called.
				if (existing == null) {
					existing = new LocalAppData(packageName, (byte) 0);
					map.put(packageName, existing);
				}
				localAppData = (LocalAppData) existing;
			}
			return localAppData;
		}

		private LocalAppDataFactory() {
		}

		public LocalAppDataFactory(byte marker) {
			this();
		}
	}

	public LocalAppData(String packageName, byte marker) {
		this(packageName);
	}

	public static final class LocalAppDataTable extends DbMapper<LocalAppData> {
		@Override
		public final SQLiteStatement compileStatement(SQLiteDatabase db) {
			Intrinsics.checkParameterIsNotNull(db, "db");
			SQLiteStatement statement = db.compileStatement("INSERT OR REPLACE INTO App(packageName, openCount, priority, lastOpen, hide, alternativeName) VALUES (?,?,?,?,?,?)");
			Intrinsics.checkExpressionValueIsNotNull(statement, "db.compileStatement(\"INS\u2026e) VALUES (?,?,?,?,?,?)\")");
			return statement;
		}

		@Override
		public final LocalAppData readRow(Cursor cursor, Map columnMap) {
			Intrinsics.checkParameterIsNotNull(cursor, "c");
			Intrinsics.checkParameterIsNotNull(columnMap, "columnMap");
			// Each column's index is looked up by name in columnMap.
			String packageName = cursor.getString(ColumnIndexes.indexOf(columnMap, "packageName").intValue());
			// packageName is the table's NOT NULL primary key; a null here throws.
			if (packageName == null) {
				Intrinsics.throwNpe();
			}

			long openCount = cursor.getLong(ColumnIndexes.indexOf(columnMap, "openCount").intValue());
			long priority = cursor.getLong(ColumnIndexes.indexOf(columnMap, "priority").intValue());
			int lastOpenIndex = ColumnIndexes.indexOf(columnMap, "lastOpen").intValue();
			// isNull is checked first so a NULL lastOpen stays null instead of being read as a
			// number; a stored 1000 becomes the Instant one second after the epoch.
			Long lastOpenMillis = cursor.isNull(lastOpenIndex) ? null : Long.valueOf(cursor.getLong(lastOpenIndex));
			Instant lastOpen = lastOpenMillis != null ? Instant.ofEpochMilli(lastOpenMillis.longValue()) : null;
			// Only the value 1 reads as hidden; bindRow writes 1 or 0.
			boolean hide = (cursor.getInt(ColumnIndexes.indexOf(columnMap, "hide").intValue()) == 1);
			int alternativeNameIndex = ColumnIndexes.indexOf(columnMap, "alternativeName").intValue();
			String alternativeName = cursor.isNull(alternativeNameIndex) ? null : cursor.getString(alternativeNameIndex);
			// Stored values replace the current ones on the shared instance from getOrCreate, and
			// that same instance is returned.
			LocalAppData localAppData = LocalAppDataFactory.getOrCreate(packageName);
			LocalAppData.getOpenCount(localAppData).setValue(Long.valueOf(openCount));
			LocalAppData.getPriority(localAppData).setValue(Long.valueOf(priority));
			LocalAppData.getLastOpen(localAppData).setValue(lastOpen);
			LocalAppData.getHide(localAppData).setValue(Boolean.valueOf(hide));
			LocalAppData.getAlternativeName(localAppData).setValue(alternativeName);
			return localAppData;
		}

		@Override
		public final void bindRow(SQLiteStatement stmt, LocalAppData localAppData) {
			Intrinsics.checkParameterIsNotNull(stmt, "stmt");
			Intrinsics.checkParameterIsNotNull(localAppData, "localAppData");
			// Parameter positions follow the column list in compileStatement: packageName,
			// openCount, priority, lastOpen, hide, alternativeName.
			stmt.bindString(1, localAppData.packageName);
			Object value = LocalAppData.getOpenCount(localAppData).getValue();
			Intrinsics.checkExpressionValueIsNotNull(value, "localAppData.openCount.value");
			stmt.bindLong(2, ((Number) value).longValue());
			value = LocalAppData.getPriority(localAppData).getValue();
			Intrinsics.checkExpressionValueIsNotNull(value, "localAppData.priority.value");
			stmt.bindLong(3, ((Number) value).longValue());
			Instant lastOpen = (Instant) LocalAppData.getLastOpen(localAppData).getValue();
			if (lastOpen == null) {
				stmt.bindNull(4);
			} else {
				// Stored as epoch milliseconds. readRow rebuilds the value with ofEpochMilli.
				stmt.bindLong(4, lastOpen.toEpochMilli());
			}

			value = LocalAppData.getHide(localAppData).getValue();
			Intrinsics.checkExpressionValueIsNotNull(value, "localAppData.hide.value");
			stmt.bindLong(5, ((Boolean) value).booleanValue() ? 1L : 0L);
			String alternativeName = (String) LocalAppData.getAlternativeName(localAppData).getValue();
			// A null alternativeName binds NULL, matching the column default.
			if (alternativeName == null) {
				stmt.bindNull(6);
				return;
			}
			stmt.bindString(6, alternativeName);
		}

		private LocalAppDataTable() {
		}

		public static final LocalAppDataTable INSTANCE = new LocalAppDataTable();
	}
}
