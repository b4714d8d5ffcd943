/*
 * Keeps the links from an article to the article ids it references, in one SQLite table. Callers
 * construct it, call open, run the queries and inserts, then close. addNewReference looks a pair
 * up first so stored pairs are not inserted again, and isUrlAnArticle matches a url against the
 * ids that getReferences returns.
 */
package database.datasources;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import background.ApplicationContext;

import database.data.References;
import database.helpers.DataBaseHelper;
import database.helpers.tables.ReferencesHelper;

import java.util.ArrayList;
import java.util.List;

public class ReferencesDataSource
{
	// Database fields
	private SQLiteDatabase database;
	private DataBaseHelper dbHelper;
	/**
	 * Order fixes the indexes cursorToReferences reads: 0 is the article id, 1 the referenced id.
	 */
	private String[] allColumns = { ReferencesHelper.COLUMN_IDARTICLE, ReferencesHelper.COLUMN_IDREFERENCE };

	public ReferencesDataSource()
	{
		dbHelper = new DataBaseHelper(ApplicationContext.getContext());
	}

	public void open() throws SQLException
	{
		database = dbHelper.getWritableDatabase();
		if (!database.isReadOnly())
		{
			// Enable foreign key constraints
			database.execSQL("PRAGMA foreign_keys = ON;");
		}
	}

	public void close()
	{
		dbHelper.close();
	}

	public void deleteReferenceOfArticle(int idArticle)
	{
		database.delete(ReferencesHelper.TABLE, ReferencesHelper.COLUMN_IDARTICLE + " = " + idArticle, null);
	}

	public void addNewReferences(List<References> newReferences)
	{
		for (int i = 0; i < newReferences.size(); i++)
		{
			addNewReference(newReferences.get(i).getIdArticle(), newReferences.get(i).getIdReference());
		}
	}

	/**
	 * Returns the stored pair, inserting it only when absent; if insert fails, such as for an
	 * article id absent from the articles table, it returns -1 and the second lookup gives null.
	 */
	public References addNewReference(int idArticle, int idReference)
	{
		References newReference = getReference(idArticle, idReference);
		if (newReference == null)
		{
			ContentValues values = new ContentValues();
			values.put(ReferencesHelper.COLUMN_IDARTICLE, idArticle);
			values.put(ReferencesHelper.COLUMN_IDREFERENCE, idReference);

			database.insert(ReferencesHelper.TABLE, null, values);
			newReference = getReference(idArticle, idReference);
		}
		return newReference;
	}

	/**
	 * Returns the first stored id whose number ends the url after a slash, with or without a final
	 * slash, else null; "site/42/" matches 42, "site/142" does not.
	 */
	public Integer isUrlAnArticle(int idCurrentArticle, String url)
	{
		List<References> allReferences = getReferences(idCurrentArticle);
		Integer idReferencedArticle = null;

		for (int i = 0; i < allReferences.size(); i++)
		{
			int articleId = allReferences.get(i).getIdReference();
			if (url.endsWith("/" + articleId) || url.endsWith("/" + articleId + "/"))
			{
				idReferencedArticle = articleId;
				break;
			}
		}

		return idReferencedArticle;
	}

	public List<References> getReferences(int idArticle)
	{
		List<References> references = new ArrayList<References>();
		Cursor cursor = database.query(ReferencesHelper.TABLE, allColumns, ReferencesHelper.COLUMN_IDARTICLE + " = " + idArticle, null, null, null, null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast())
		{
			References reference = cursorToReferences(cursor);
			references.add(reference);
			cursor.moveToNext();
		}
		// Make sure to close the cursor
		cursor.close();

		return references;
	}

	/**
	 * The pair key allows one matching row at most, so the result is that row or null.
	 */
	private References getReference(int idArticle, int idReference)
	{
		Cursor cursor = database.query(ReferencesHelper.TABLE, allColumns, ReferencesHelper.COLUMN_IDARTICLE + " = " + idArticle + " AND "
										+ ReferencesHelper.COLUMN_IDREFERENCE + " = " + idReference, null, null, null, null);
		References reference = null;
		cursor.moveToFirst();
		while (!cursor.isAfterLast())
		{
			reference = cursorToReferences(cursor);
			cursor.moveToNext();
		}
		// Make sure to close the cursor
		cursor.close();

		return reference;
	}

	private References cursorToReferences(Cursor cursor)
	{
		return new References(cursor.getInt(0), cursor.getInt(1));
	}

	public void logCount()
	{
		System.out.println("Number of Reference in DB = " + DatabaseUtils.queryNumEntries(database, ReferencesHelper.TABLE));
	}
}
