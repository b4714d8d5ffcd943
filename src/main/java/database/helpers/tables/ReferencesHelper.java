/*
 * Defines the table linking an article id to a referenced id, with a cascade so rows go when their
 * article is deleted while foreign keys are on, and drops and recreates it on upgrade.
 */
package database.helpers.tables;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class ReferencesHelper
{
	public static final String TABLE = "Article_References";

	public static final String COLUMN_IDARTICLE = "idArticle";
	public static final String COLUMN_IDREFERENCE = "idReference";

	// Database creation SQL statement
	private static final String DATABASE_CREATE = "create table " + TABLE + "(" + COLUMN_IDARTICLE + " integer not null references " +

	ArticlesHelper.TABLE + "(" + ArticlesHelper.COLUMN_ID + ") ON DELETE CASCADE, " + COLUMN_IDREFERENCE + " integer, " + "primary key (" + COLUMN_IDARTICLE
																					+ "," + COLUMN_IDREFERENCE + ")" + ")";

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
