/*
 * ORMLite open helper for the app's SQLite file. It creates the CaseType table on first open, and
 * on a version change it drops and recreates that table.
 */
package com.weldelix.legalassistant.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.weldelix.legalassistant.modles.CaseType;

import java.sql.SQLException;

/**
 * The local database: the favourites in table case_Type.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	private static final String DATABASE_NAME = "legalassistant.db";
	/**
	 * Raising this runs onUpgrade on existing installs.
	 */
	private static final int DATABASE_VERSION = 1;

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			TableUtils.createTable(connectionSource, CaseType.class);
		} catch (SQLException e) {
			// The checked SQLException becomes unchecked because the framework hook cannot declare
			// it.
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {
			// The drop loses every stored row, so raising DATABASE_VERSION clears the favourites.
			// Passing true ignores the error when the table does not exist.
			TableUtils.dropTable(connectionSource, CaseType.class, true);
			onCreate(database, connectionSource);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}
}
