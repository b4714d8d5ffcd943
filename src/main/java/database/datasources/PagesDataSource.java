package database.datasources;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import background.ApplicationContext;

import database.data.Article;
import database.data.Page;
import database.helpers.DataBaseHelper;
import database.helpers.tables.PagesHelper;

import java.util.ArrayList;
import java.util.List;

import tools.Enumerators.PageType;

/**
 * Access to the Pages table, where each row places one article on a page given by type, name and
 * number. open() must be called before any query and close() after.
 */
public class PagesDataSource
{
	// Database fields
	private SQLiteDatabase database;
	private DataBaseHelper dbHelper;
	/**
	 * The order here fixes the indexes read in cursorToPage: 0 type, 1 name, 2 number, 3 article
	 * id.
	 */
	private String[] allColumns = { PagesHelper.COLUMN_PAGETYPE, PagesHelper.COLUMN_PAGENAME, PagesHelper.COLUMN_PAGENUMBER,
																													PagesHelper.COLUMN_IDARTICLE };

	public PagesDataSource()
	{
		dbHelper = new DataBaseHelper(ApplicationContext.getContext());
	}

	public void open() throws SQLException
	{
		database = dbHelper.getWritableDatabase();
		// SQLite keeps the foreign_keys setting per connection, so it has to be set again on every
		// open. The References table's ON DELETE CASCADE only acts while it is on.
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

	public Page getPage(PageType pageType, String pageName, int idArticle)
	{
		// String.valueOf turns a null pageName into the text "null", so a null name matches rows
		// stored under that literal name.
		String property = PagesHelper.COLUMN_IDARTICLE + " = " + idArticle + " AND " + PagesHelper.COLUMN_PAGENAME + " = ? AND "
										+ PagesHelper.COLUMN_PAGETYPE + " = " + pageType.getValue();
		Cursor cursor = database.query(PagesHelper.TABLE, allColumns, property, new String[] { String.valueOf(pageName) }, null, null, null);
		cursor.moveToFirst();
		Page page = null;
		// The page number is not filtered, so an article stored at several numbers of the same
		// page returns only the first row found. Returns null when there is no row.
		if (!cursor.isAfterLast())
		{
			page = cursorToPage(cursor);
			cursor.close();
		}
		else
		{
			cursor.close();
		}
		return page;

	}

	/**
	 * Add a new page to DB. If the same article is already stored in this page,
	 * the previous entry is deleted first
	 * 
	 * @param pageType
	 *          : Type of the page
	 * @param pageName
	 *          : Name of the page to add
	 * @param pageNumber
	 *          : Number of the page to add
	 * @param idArticle
	 *          : the id of the article to add to the page
	 */
	public void addPage(PageType pageType, String pageName, int pageNumber, int idArticle)
	{
		// Delete the previous entry of this article in the page, if any
		Page page = getPage(pageType, pageName, idArticle);
		// Without this delete, the insert would fail on the four-column primary key if the same
		// number is used again, and the article would otherwise end up on two numbers. Only the
		// one row found by getPage is removed.
		if (page != null)
		{
			deletePage(page);
		}
		ContentValues values = new ContentValues();

		values.put(PagesHelper.COLUMN_PAGETYPE, pageType.getValue());
		values.put(PagesHelper.COLUMN_PAGENAME, pageName);
		values.put(PagesHelper.COLUMN_PAGENUMBER, pageNumber);
		values.put(PagesHelper.COLUMN_IDARTICLE, idArticle);

		database.insert(PagesHelper.TABLE, null, values);
	}

	/**
	 * Remove the given page from the database (does not throw exception if the
	 * page does not exist)
	 * 
	 * @param page
	 *          : Page to remove
	 */
	public void deletePage(Page page)
	{
		if (page != null)
		{
			// All four key columns are matched, so at most one row is removed.
			database.delete(PagesHelper.TABLE, PagesHelper.COLUMN_PAGETYPE + " = " + page.getPageType().getValue() + " AND " + PagesHelper.COLUMN_PAGENAME
											+ " = ? AND " + PagesHelper.COLUMN_PAGENUMBER + " = " + page.getPageNumber() + " AND "
											+ PagesHelper.COLUMN_IDARTICLE + " = " + page.getIdArticle(), new String[] { String.valueOf(page.getPageName()) });
		}

	}

	/**
	 * Remove the page associated with the given PageName, PageType and
	 * PageNumber
	 * 
	 * @param pageType
	 *          : Type of the page
	 * @param pageName
	 *          : Name of the page to remove
	 * @param pageNumber
	 *          : Number of the page to remove
	 */
	public void removePage(PageType pageType, String pageName, int pageNumber)
	{
		// This removes every article stored at that page number.
		database.delete(PagesHelper.TABLE, PagesHelper.COLUMN_PAGETYPE + " = " + pageType.getValue() + " AND " + PagesHelper.COLUMN_PAGENAME + " = ? AND "
										+ PagesHelper.COLUMN_PAGENUMBER + " = " + pageNumber, new String[] { String.valueOf(pageName) });
	}

	/**
	 * Remove all pages associated with the given PageName and PageType
	 * 
	 * @param pageType
	 *          : Type of the page
	 * @param pageName
	 *          : Name of the page to remove
	 */
	public void removeAllPages(PageType pageType, String pageName)
	{
		database.delete(PagesHelper.TABLE, PagesHelper.COLUMN_PAGETYPE + " = " + pageType.getValue() + " AND " + PagesHelper.COLUMN_PAGENAME + " = ?",
										new String[] { String.valueOf(pageName) });
	}

	/**
	 * Delete an article in a particular page of the database
	 * 
	 * @param pageType
	 *          : Type of the page
	 * @param pageName
	 *          : Name of the page where the article is
	 * @param idArticle
	 *          : Id of the article wanted to remove
	 */
	public void deletePage(PageType pageType, String pageName, int idArticle)
	{
		// The page number is not filtered, so the article is removed from every number of that
		// page.
		database.delete(PagesHelper.TABLE, PagesHelper.COLUMN_PAGETYPE + " = " + pageType.getValue() + " AND " + PagesHelper.COLUMN_PAGENAME + " = ? AND "
										+ PagesHelper.COLUMN_IDARTICLE + " = " + idArticle, new String[] { String.valueOf(pageName) });
	}

	/**
	 * Return true if no page with the given type and name exists, false
	 * otherwise
	 * 
	 * @param pageType
	 *          : Type of the page to check
	 * @param pageName
	 *          : Name of the page to check
	 */
	public boolean isPageTypeEmpty(PageType pageType, String pageName)
	{
		// True when the count is 0, including for a name never stored.
		return (DatabaseUtils.queryNumEntries(database, PagesHelper.TABLE, PagesHelper.COLUMN_PAGETYPE + " = " + pageType.getValue() + " AND " + PagesHelper.COLUMN_PAGENAME
																				+ " = ?", new String[] { String.valueOf(pageName) }) == 0);
	}

	/**
	 * Return the list of articles in the page for the given type, name and
	 * number
	 * 
	 * @param pageType
	 *          page type in which is the article
	 * @param pageName
	 *          page where is the article
	 * @param pageNumber
	 *          number of the page where is the article
	 */
	public List<Article> getArticleInPage(PageType pageType, String pageName, int pageNumber)
	{
		List<Page> pages = getPages(pageType, pageName, pageNumber);
		List<Article> articles = new ArrayList<Article>();
		// A separate ArticlesDataSource is opened and closed for each row. Ids with no stored
		// article are skipped, so the list can be shorter than the number of rows. Order follows
		// the query, which has no ORDER BY.
		for (int i = 0; i < pages.size(); i++)
		{
			Page page = pages.get(i);
			if (page != null)
			{
				ArticlesDataSource articlesDataSource = new ArticlesDataSource();
				articlesDataSource.open();
				Article article = articlesDataSource.getArticleWithId(page.getIdArticle());
				articlesDataSource.close();
				if (article != null)
				{
					articles.add(article);
				}
			}
		}
		return articles;
	}

	/**
	 * Return the pages associated to the article whose id is passed in parameter
	 * 
	 * @param idArticle
	 *          : Id of the article to which the pages are linked
	 */
	public List<Page> getPages(int idArticle)
	{
		List<Page> pages = new ArrayList<Page>();

		// There is no ORDER BY, so the order of the returned pages is whatever SQLite returns.
		Cursor cursor = database.query(PagesHelper.TABLE, allColumns, PagesHelper.COLUMN_IDARTICLE + " = " + idArticle, null, null, null, null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast())
		{
			Page page = cursorToPage(cursor);
			pages.add(page);
			cursor.moveToNext();
		}
		// Make sure to close the cursor
		cursor.close();

		return pages;
	}

	/**
	 * Return the pages associated to the given pageType, pageName and pageNumber
	 * 
	 * @param pageType
	 *          : Type of the page
	 * @param pageName
	 *          : Name of the page to search for
	 * @param pageNumber
	 *          : Number of the page to search for
	 */
	private List<Page> getPages(PageType pageType, String pageName, int pageNumber)
	{
		List<Page> pages = new ArrayList<Page>();

		Cursor cursor = database.query(PagesHelper.TABLE, allColumns, PagesHelper.COLUMN_PAGENUMBER + " = " + pageNumber + " AND " + PagesHelper.COLUMN_PAGENAME
										+ " = ? AND " + PagesHelper.COLUMN_PAGETYPE + " = " + pageType.getValue(), new String[] { String.valueOf(pageName) }, null, null, null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast())
		{
			Page page = cursorToPage(cursor);
			pages.add(page);
			cursor.moveToNext();
		}
		// Make sure to close the cursor
		cursor.close();

		return pages;
	}

	private Page cursorToPage(Cursor cursor)
	{
		return new Page(PageType.fromInt(cursor.getInt(0)), cursor.getString(1), cursor.getInt(2), cursor.getInt(3));
	}

}
