/*
 * Holds the name, columns and create statement of the issues table and creates it or, on any
 * upgrade, drops and recreates it empty. The articles table's issue id column shares this table's
 * id name, but no foreign key joins them.
 */
package database.helpers.tables;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class IssuesHelper
{
	public static final String TABLE = "Issues";

	// Field of table "Issues"
	public static final String COLUMN_ID = "idIssue";
	public static final String COLUMN_DATEPUBLISHED = "datePublished";
	public static final String COLUMN_TITLE = "title";
	public static final String COLUMN_COVERURL = "coverURL";
	public static final String COLUMN_NBARTICLES = "nbArticles";


	// Database creation SQL statement
	private static final String DATABASE_CREATE = "create table " + TABLE + "(" + COLUMN_ID + " integer primary key, " + COLUMN_DATEPUBLISHED + " integer, "
																									+ COLUMN_TITLE + " text, " + COLUMN_COVERURL + " text, " + COLUMN_NBARTICLES + " integer " + ");";

	public static void onCreate(SQLiteDatabase database)
	{
		database.execSQL(DATABASE_CREATE);
	}

	/**
	 * Versions only appear in the log message; no migration is done.
	 */
	public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion)
	{
		Log.w(ArticlesHelper.class.getName(), "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
		database.execSQL("DROP TABLE IF EXISTS " + TABLE);
		onCreate(database);
	}
}
