/*
 * Defines the pages table, where each row places one article id in a numbered page of a given type
 * and name, and creates or rebuilds it on upgrade.
 */
package database.helpers.tables;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class PagesHelper
{
	public static final String TABLE = "Pages";

	public static final String COLUMN_PAGETYPE = "pageType";
	public static final String COLUMN_PAGENAME = "pageName";
	public static final String COLUMN_PAGENUMBER = "pageNumber";
	public static final String COLUMN_IDARTICLE = "idArticle";


	// Database creation SQL statement
	private static final String DATABASE_CREATE = "create table " + TABLE + "(" + COLUMN_PAGETYPE + " integer, " + COLUMN_PAGENAME + " text, " + COLUMN_PAGENUMBER
											+ " integer, " + COLUMN_IDARTICLE + " integer, " + "primary key (" + COLUMN_PAGETYPE + "," + COLUMN_PAGENAME + "," + COLUMN_PAGENUMBER + "," + COLUMN_IDARTICLE + ")" + ");";

	public static void onCreate(SQLiteDatabase database)
	{
		database.execSQL(DATABASE_CREATE);
	}

	public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion)
	{
		Log.w(ReferencesHelper.class.getName(), "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
		database.execSQL("DROP TABLE IF EXISTS " + TABLE);
		onCreate(database);
	}
}
