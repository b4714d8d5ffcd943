/*
 * Holds the name, column names and create statement of the articles table, and creates or
 * recreates it when the database helper asks. Other classes build queries from these constants,
 * and the references table points its foreign key at the id column.
 */
package database.helpers.tables;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class ArticlesHelper
{
	public static final String TABLE = "Articles";

	// Field of table "Articles"
	public static final String COLUMN_ID = "idArticle";
	public static final String COLUMN_DATEPUBLISHED = "datePublished";
	public static final String COLUMN_HIDE = "hide";
	public static final String COLUMN_TITLE = "title";
	public static final String COLUMN_TYPE = "type";
	public static final String COLUMN_RESUME = "resume";
	public static final String COLUMN_TEXT = "text";
	public static final String COLUMN_CATEGORY = "category";
	public static final String COLUMN_REGION = "region";
	public static final String COLUMN_FAVOURITE = "favourite";
	public static final String COLUMN_HISTORY = "history";
	public static final String COLUMN_IDISSUE = "idIssue";

	// Database creation SQL statement
	private static final String DATABASE_CREATE = "create table " + TABLE + "(" + COLUMN_ID + " integer primary key, " + COLUMN_DATEPUBLISHED + " integer, "
																									+ COLUMN_HIDE + " integer, " + COLUMN_TITLE + " text, " + COLUMN_TYPE + " text, " + COLUMN_RESUME + " text, "
																									+ COLUMN_TEXT + " text, " + COLUMN_CATEGORY + " text, " + COLUMN_REGION + " text, " + COLUMN_FAVOURITE
																									+ " integer, " + COLUMN_HISTORY + " integer, " + COLUMN_IDISSUE + " integer" + ");";

	public static void onCreate(SQLiteDatabase database)
	{
		database.execSQL(DATABASE_CREATE);
	}

	/**
	 * Ignores both version numbers: any upgrade drops the table and creates it empty.
	 */
	public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion)
	{
		Log.w(ArticlesHelper.class.getName(), "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
		database.execSQL("DROP TABLE IF EXISTS " + TABLE);
		onCreate(database);
	}
}
