/*
 * Keeps the "Issues" table in step with the issue fields embedded in each article's JSON.
 * getIssueFromJSON reads those fields, and getIssue then inserts the issue, updates only the
 * columns that changed, or deletes the issue when it reports zero articles. open() must be called
 * before use because it is the only place the database field is set.
 */
package database.datasources;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import background.ApplicationContext;

import database.data.Issue;
import database.helpers.DataBaseHelper;
import database.helpers.tables.IssuesHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class IssuesDataSource 
{
	// Database fields
	private SQLiteDatabase database;
	private DataBaseHelper dbHelper;
	/**
	 * Read by position in cursorToIssue, so the order here and the indices there must match.
	 */
	private String[] allColumnsIssue = 
	{
		"idIssue",
		"datePublished",
		"title",
		"coverURL",
		"nbArticles"
	};
	
	public IssuesDataSource()
	{
		dbHelper = new DataBaseHelper(ApplicationContext.getContext());
	}

	public void open() throws SQLException
	{
		database = dbHelper.getWritableDatabase();
		if (!database.isReadOnly())
		{
			database.execSQL("PRAGMA foreign_keys = ON;");
		}
	}

	public void close()
	{
		dbHelper.close();
	}
	
	public List<Issue> getAllIssues()
	{
		List<Issue> issues = new ArrayList<Issue>();

		Cursor cursor = database.query("Issues",
				allColumnsIssue, null, null, null, null, null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
		Issue issue = cursorToIssue(cursor);
		issues.add(issue);
		cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
		return issues;
	}
	
	
	/**
	 * Returns null when the JSON has no issueId or when nbArticles is 0, which is also the value a
	 * missing count falls back to.
	 */
	public Issue getIssueFromJSON(JSONObject JSONIssue)
	{
		Issue returnIssue = null;
		
		int idIssue = JSONIssue.optInt("issueId", -1);
		if (idIssue != -1)
		{
			// A value that is not a number, such as a date string, yields -1. That value is stored
			// as-is on insert but skipped on update, where only positive dates are written.
			long datePublished = JSONIssue.optInt("issueDate", -1);
			String title = JSONIssue.optString("issueTitle", "");
			String coverURL = JSONIssue.optString("issueCover", "");
			int nbArticles = JSONIssue.optInt("nbArticles", 0);
			
			// Only spaces are escaped in the cover address; every other character is kept as
			// received.
			coverURL = coverURL.replace(" ", "%20");
			
			returnIssue = getIssue(idIssue, datePublished, title, coverURL, nbArticles);
		}
		return returnIssue;
	}
	
	
	public void deleteIssue(int idIssue)
	{
		database.delete(IssuesHelper.TABLE, IssuesHelper.COLUMN_ID + " = ?", new String[] { String.valueOf(idIssue) });
	}

	public Issue getIssueWithId(int idIssue)
	{
		Issue tempIssue = null;
		Cursor cursor = database.query("Issues",
				allColumnsIssue, "idIssue = "+idIssue
				, null, null, null, null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			tempIssue = cursorToIssue(cursor);
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
		return tempIssue;
	}
	
	
	/**
	 * Handles four cases: an unknown issue with zero articles is not stored (null), an unknown
	 * issue with articles is inserted, a known issue now reporting zero articles is deleted
	 * (null), and otherwise only the differing columns are updated. When nothing differs, the row
	 * read at the start is returned without a write.
	 */
	private Issue getIssue(int idIssue, long datePublished, String title, String coverURL, int nbArticles)
	{
		// check if the issue is already inside the db
		Issue issue = getIssueWithId(idIssue);
		if (issue == null)
		{
			// if it doesn't exists, insert it
			// check if the issue actually has nbArticles > 0, if not don't insert it
			if (nbArticles == 0)
			{
				issue = null;
			}
			else
			{
				ContentValues values = new ContentValues();
				values.put("idIssue", idIssue);
				values.put("datePublished", datePublished);
				values.put("title", title);
				values.put("coverURL", coverURL);
				values.put("nbArticles", nbArticles);
				database.insert("Issues", null, values);
				issue = getIssueWithId(idIssue);
			}
		}
		else
		{
			if (nbArticles == 0)
			{
				deleteIssue(idIssue);
				issue = null;
			}
			else
			{
				boolean isDifferent = false;
				ContentValues values = new ContentValues();
				if (datePublished > 0 && issue.getDatePublished() != datePublished)
				{
					isDifferent = true;
					values.put("datePublished", datePublished);
				}
				// optString falls back to "", so a missing title or cover still differs from a
				// stored value and overwrites it with an empty string; for example a stored
				// "October 2013" becomes "" when issueTitle is absent.
				if (title != null && (issue.getTitle() == null || !issue.getTitle().equals(title)))
				{
					isDifferent = true;
					values.put("title", title);
				}
				if (coverURL != null && (issue.getCoverURL() == null || !issue.getCoverURL().equals(coverURL)))
				{
					isDifferent = true;
					values.put("coverURL", coverURL);
				}
				if (nbArticles >= 0 && issue.getNbArticles() != nbArticles)
				{
					isDifferent = true;
					values.put("nbArticles", nbArticles);
				}
				if (isDifferent)
				{
					database.update("Issues", values, "idIssue = "+idIssue, null);
					issue = getIssueWithId(idIssue);
				}
			}
		}
		return issue;
	}
	
	
	private Issue cursorToIssue(Cursor cursor)
	{
		Issue issue = new Issue();
		
		// Positions follow allColumnsIssue: id, date, title, cover, article count.
		issue.setIdIssue(cursor.getInt(0));
		issue.setDatePublished(cursor.getLong(1));
		issue.setTitle(cursor.getString(2));
		issue.setCoverURL(cursor.getString(3));
		issue.setNbArticles(cursor.getInt(4));
		
		return issue;
	}

}
