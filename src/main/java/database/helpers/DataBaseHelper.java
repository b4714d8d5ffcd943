/*
 * Opens the app's SQLite file and builds or rebuilds its four tables by delegating to each table
 * helper. Raising the version constant makes SQLiteOpenHelper call onUpgrade on the next open, and
 * every helper's onUpgrade drops and recreates its table, so stored data is lost.
 */
package database.helpers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import database.helpers.tables.ArticlesHelper;
import database.helpers.tables.IssuesHelper;
import database.helpers.tables.PagesHelper;
import database.helpers.tables.ReferencesHelper;

public class DataBaseHelper extends SQLiteOpenHelper
{
	private static final String DATABASE_NAME = "gs.db";

	private static final int DATABASE_VERSION = 10;

	public DataBaseHelper(Context context)
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Articles is created before the references table, whose article id column references it.
	 */
	@Override
	public void onCreate(SQLiteDatabase database)
	{
		// article table
		ArticlesHelper.onCreate(database);
		// issues table
		IssuesHelper.onCreate(database);
		// reference table
		ReferencesHelper.onCreate(database);
		// pages table
		PagesHelper.onCreate(database);
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion)
	{
		// Upgrade database for each table
		ArticlesHelper.onUpgrade(database, oldVersion, newVersion);
		IssuesHelper.onUpgrade(database, oldVersion, newVersion);
		ReferencesHelper.onUpgrade(database, oldVersion, newVersion);
		PagesHelper.onUpgrade(database, oldVersion, newVersion);
	}
}
