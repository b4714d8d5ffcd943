/*
 * Stores articles received as JSON in the local SQLite "Articles" table and serves them back by
 * issue, reading history and favourites. getArticleFromJSON is the entry point: it resolves the
 * article's issue through IssuesDataSource, strips some HTML patterns, works out a hide flag from
 * the title, then either inserts a new row through addNewArticle or updates the existing one,
 * records page membership through PagesDataSource and replaces the article's references through
 * ReferencesDataSource. Reading history lives in the history column as a millisecond timestamp,
 * with -1 meaning "not in history", and favourites are a 0/1 flag. open() must be called before
 * any other method because it is the only place the database field is set, and close() releases
 * the helper afterwards.
 */
package database.datasources;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import background.ApplicationContext;
import background.SettingsManager;

import database.data.Article;
import database.data.Issue;
import database.data.Page;
import database.data.References;
import database.helpers.DataBaseHelper;
import database.helpers.tables.PagesHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import tools.Enumerators.AppType;
import tools.Enumerators.PageType;

public class ArticlesDataSource
{
	// Database fields
	private SQLiteDatabase database;
	private DataBaseHelper dbHelper;
	/**
	 * Column order matters: cursorToArticle reads these by position 0 to 11, so inserting or
	 * reordering a name here shifts every field read back from a cursor.
	 */
	private String[] allColumnsArticle =
	{
		"idArticle",
		"datePublished",
		"hide",
		"title",
		"type",
		"resume",
		"text",
		"category",
		"region",
		"favourite",
		"history",
		"idIssue"
	};
	
	/**
	 * Row limit passed to the getVisibleHistory query, so at most 50 history entries are ever
	 * returned to the caller.
	 */
	private static final int HISTORY_VISUAL_LENGHT = 50;
	/**
	 * Number of articles kept with a positive history value; addToHistory evicts the oldest entry
	 * once this count is reached.
	 */
	private static final int HISTORY_VIRTUAL_LENGHT = 100;
	/**
	 * Ceiling checked only by canAddFavourite; addToFavourite and getArticleFromJSON set the flag
	 * without consulting it.
	 */
	private static final int MAX_FAVOURITE = 50;

	public ArticlesDataSource()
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
	
	
	/**
	 * Upserts one article from its JSON object and returns it, or null if the insert could not be
	 * read back. favourite and addToHistory can only switch those states on, never off, and a
	 * non-null page adds a page row for the article. On the update path the returned object is the
	 * row as read before the update runs, so it does not carry the new values.
	 */
	public Article getArticleFromJSON(JSONObject jsonArticle, Page page, boolean favourite, boolean addToHistory)
	{
		// "id":26316062,"date":1388241699,"issueDate":"2013-10-14","issueId":24,"issueTitle":"October 2013"
		// ,"title":"Firm Gas Prices From LNG","type":"GMT","resume":"","text":"","category":"Pipelines","region":"Asia"}
		int idArticle = jsonArticle.optInt("id", -1);
		// "date" arrives as epoch seconds that fit in an int; -1 marks it missing, and the update
		// path then leaves the stored date alone.
		int datePublished = jsonArticle.optInt("date", -1);
		String text = jsonArticle.optString("text", "");
		String title = jsonArticle.optString("title", "");
		String resume = jsonArticle.optString("resume", "");
		String region = jsonArticle.optString("region", "");
		String category = jsonArticle.optString("category", "");
		String type = jsonArticle.optString("type", "");

		// Resolving the issue may insert, update or delete the Issues row as a side effect; a null
		// result (no issueId, or an issue with zero articles) leaves issueID at -1.
		IssuesDataSource issuesDataSource = new IssuesDataSource();
		issuesDataSource.open();
		Issue issue = issuesDataSource.getIssueFromJSON(jsonArticle);
		issuesDataSource.close();
		System.out.println("JSON = "+jsonArticle);
		System.out.println("ISSUE = "+issue);
		int issueID = -1;
		if (issue != null) { issueID = issue.getIdIssue(); }

		// add article references
		JSONObject references = jsonArticle.optJSONObject("references");
		// References are keyed "1", "2", "3" and so on, and reading stops at the first missing or
		// non-integer key. For example {"1":5,"2":7,"4":9} yields references to 5 and 7 only,
		// because key "3" is absent.
		List<References> articleReferences = new ArrayList<References>();
		if (references != null)
		{
			int i = 1;
			int referenceIdArticle;
			while ( (referenceIdArticle = references.optInt(Integer.toString(i), -1)) != -1)
			{
				articleReferences.add(new References(idArticle, referenceIdArticle));
				i++;
			}
		}

		if (text != null)
		{
			// Removes empty paragraphs and a run of stacked line breaks from the body before it is
			// stored.
			text = text.replace("<p>\u00a0</p>", "");
			text = text.replace("<p><b> </b></p>", "");
			text = text.replace("<br><br>\n <br><br", "");
		}

		if (resume != null)
		{
			// The summary gets the same empty-paragraph cleanup, and its bold tags are also
			// dropped entirely, keeping only their inner text.
			resume = resume.replace("<p>\u00a0</p>", "");
			resume = resume.replace("<p><b> </b></p>", "");
			resume = resume.replace("<br /><br /></p>", "</p>");
			resume = resume.replace("<div></div>", "");
			resume = resume.replace("<b>", "");
			resume = resume.replace("</b>", "");
		}

		// Only the LNGBR and GM types can end up hidden; every other type is stored with hide
		// false.
		boolean hide = false;
		
		// hide titles matching at least 4 of the words of "lng business review full digital issue"
		if ("LNGBR".equals(type))
		{
			// Each word adds at most one to the counter however often it appears, and substrings
			// count too. For example "LNG Business Review Full Issue" matches lng, business,
			// review, full and issue, giving 5 of 6, so it is hidden.
			int counter = 0;
			Pattern p = Pattern.compile(Pattern.quote("lng"), Pattern.CASE_INSENSITIVE);
			Matcher m = p.matcher(title);
			if (m.find()) { counter = counter + 1; }
			p = Pattern.compile(Pattern.quote("business"), Pattern.CASE_INSENSITIVE);
			m = p.matcher(title);
			if (m.find()) { counter = counter + 1; }
			p = Pattern.compile(Pattern.quote("review"), Pattern.CASE_INSENSITIVE);
			m = p.matcher(title);
			if (m.find()) { counter = counter + 1; }
			p = Pattern.compile(Pattern.quote("full"), Pattern.CASE_INSENSITIVE);
			m = p.matcher(title);
			if (m.find()) { counter = counter + 1; }
			p = Pattern.compile(Pattern.quote("digital"), Pattern.CASE_INSENSITIVE);
			m = p.matcher(title);
			if (m.find()) { counter = counter + 1; }
			p = Pattern.compile(Pattern.quote("issue"), Pattern.CASE_INSENSITIVE);
			m = p.matcher(title);
			if (m.find()) { counter = counter + 1; }
			if(counter >= 4) { hide = true; }
		}

		// hide titles matching at least 4 of the words of "gas matters full digital issue"
		else if ("GM".equals(type))
		{
			// Same rule with five words. For example "Gas Matters Digital Issue" matches gas,
			// matters, digital and issue, giving 4 of 5, so it is hidden, while "Gas Matters
			// October" reaches only 2.
			int counter = 0;
			Pattern p = Pattern.compile(Pattern.quote("gas"), Pattern.CASE_INSENSITIVE);
			Matcher m = p.matcher(title);
			if (m.find()) { counter = counter + 1; }
			p = Pattern.compile(Pattern.quote("matters"), Pattern.CASE_INSENSITIVE);
			m = p.matcher(title);
			if (m.find()) { counter = counter + 1; }
			p = Pattern.compile(Pattern.quote("full"), Pattern.CASE_INSENSITIVE);
			m = p.matcher(title);
			if (m.find()) { counter = counter + 1; }
			p = Pattern.compile(Pattern.quote("digital"), Pattern.CASE_INSENSITIVE);
			m = p.matcher(title);
			if (m.find()) { counter = counter + 1; }
			p = Pattern.compile(Pattern.quote("issue"), Pattern.CASE_INSENSITIVE);
			m = p.matcher(title);
			if (m.find()) { counter = counter + 1; }
			if(counter >= 4) { hide = true; }
		}

		Article returnArticle;
		// An existing row with this id selects the partial update below; otherwise the full insert
		// runs.
		Article article = getArticleWithId(idArticle);
		if (article == null)
		{
			returnArticle = addNewArticle(
					idArticle, datePublished,
					title, resume, text, category, region, type, favourite, addToHistory, hide, page, issueID);
		}
		else 
		{
			System.out.println("UPDATING ALREADY EXISTING ARTICLE = "+idArticle+" = "+title);
			returnArticle = article;
			ContentValues values = new ContentValues();
			// hide is always written, so a re-import can unhide an article. The other fields are
			// written only when the JSON supplied them (non-empty, or not -1), so missing fields
			// keep their stored values.
			values.put("hide", hide);
			if (!title.isEmpty()) { values.put("title", title); }
			if (!type.isEmpty()) { values.put("type", type); }
			if (datePublished != -1) { values.put("datePublished", datePublished); }
			if (!category.isEmpty()) { values.put("category", category); }
			if (!region.isEmpty()) { values.put("region", region); }

			// In the GMT app type text and resume are written as a pair, and only when exactly one
			// of them is non-empty, which clears the other. For example text "" with resume
			// "<p>x</p>" stores that resume and empties the text, while two non-empty values, or
			// two empty ones, leave both columns unchanged.
			if (SettingsManager.getInstance().getAppType() == AppType.AppTypeGMT)
			{
				if (text.isEmpty() && !resume.isEmpty())
				{
					values.put("text", "");
					values.put("resume", resume);
				}
				else if (!text.isEmpty() && resume.isEmpty())
				{
					values.put("text", text);
					values.put("resume", "");
				}
			}
			else
			{
				// Other app types write each of the two columns independently, whenever its new
				// value is non-empty.
				if (!text.isEmpty()) { values.put("text", text); }
				if (!resume.isEmpty()) { values.put("resume", resume); }
			}
			if (page != null)
			{
				PagesDataSource pageMan = new PagesDataSource();
				pageMan.open();
				pageMan.addPage(page.getPageType(), page.getPageName(), page.getPageNumber(), idArticle);
				pageMan.close();
			}
			if (issueID != -1) { values.put("idIssue", issueID); }
			// The favourite flag can only be set here; a false argument never clears an existing
			// favourite.
			if (favourite) { values.put("favourite", 1); }
			
			database.update("Articles", values, "idArticle = "+idArticle, null);
			// Runs after the update so the history timestamp is refreshed even when the article
			// was already in history.
			if (addToHistory) { addToHistory(idArticle); }
		}
		ReferencesDataSource referencesManager = new ReferencesDataSource();
		referencesManager.open();
		// References are replaced wholesale: the old ones are deleted before the new list is
		// added, so an article whose JSON has no references ends with none stored.
		referencesManager.deleteReferenceOfArticle(idArticle);
		referencesManager.addNewReferences(articleReferences);
		referencesManager.close();
		
		// update latest article ID
		if (returnArticle != null && page != null && page.getPageType() == PageType.PageTypeLatest)
		{
			// The stored latest ID only ever increases, and only for articles arriving on a
			// latest-type page. For example a stored 100 with article 120 becomes 120, while
			// article 90 leaves it at 100.
			if (SettingsManager.getInstance().getLatestArticleID() < returnArticle.getIdArticle())
			{
				SettingsManager.getInstance().setLatestArticleID(returnArticle.getIdArticle());
			}
		}
		return returnArticle;
	}
	
	
	public List<Article> getArticlesOfIssue(int idIssue)
	{
		List<Article> articles = new ArrayList<Article>();
		
		// Hidden articles are excluded, and no ORDER BY is given, so the order of the list is
		// whatever SQLite returns.
		Cursor cursor = database.query("Articles",
				allColumnsArticle, "idIssue = "+idIssue+" AND hide = 0"
				, null, null, null, null, null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast())
		{
			Article article = cursorToArticle(cursor);
			articles.add(article);
			cursor.moveToNext();
		}
		cursor.close();

		return articles;
	}
	

	
	/**
	 * Returns the last row matching the id, or null when there is none; callers use the null to
	 * tell insert from update.
	 */
	public Article getArticleWithId(int articleId)
	{
		Article tempArticle = null;
		Cursor cursor = database.query("Articles",
				allColumnsArticle, "idArticle = "+articleId
				, null, null, null, null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast())
		{
			tempArticle = cursorToArticle(cursor);
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
		return tempArticle;
	}

	private List<Article> getAllArticles()
	{
		List<Article> articles = new ArrayList<Article>();

		Cursor cursor = database.query("Articles",
				allColumnsArticle, null, null, null, null, null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast())
		{
			Article article = cursorToArticle(cursor);
			articles.add(article);
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();

		return articles;
	}
	
	/**
	 * Builds a summary ending at the first period but at least 255 characters long, capped at the
	 * text length, with "..." always appended. For example, with a 1000-character text whose first
	 * period is at index 40, the cut is 255 characters; with the period at 300 the cut is 300
	 * characters (the period itself excluded); a 100-character text without a period is kept
	 * whole.
	 */
	private String textToResume(String text)
	{
		// cut at the first period, but keep at least 255 characters when the text is long enough
		int resumeLenght = text.indexOf(".");
		// indexOf returns -1 when there is no period and 0 when the text starts with one, and both
		// cases fall back to 255.
		if (resumeLenght <= 0) { resumeLenght = 255; }
		else { if (resumeLenght < 255) { resumeLenght = 255; } }
		if (resumeLenght > text.length()) { resumeLenght = text.length(); }

		String resume = text.substring(0, resumeLenght);
		resume = resume+"...";
		return resume;
	}
	/**
	 * Applies to every article: it clears favourites and history, and moves content from text into
	 * resume. The old resume is always overwritten, so an article whose text is already empty ends
	 * with the resume "...".
	 */
	public void convertLoggedToUnlogged()
	{
		List<Article> allArticles = getAllArticles();
		for (Article article: allArticles)
		{
			// set db favourite value
			ContentValues values = new ContentValues();
			values.put("favourite", 0);
			// set db history value
			values.put("history", -1);
			// transform the text into a resume
			String resume = textToResume(article.getText());
			values.put("resume", resume);
			// remove the text
			values.put("text", "");
			// save modifications into DB
			database.update("Articles", values, "idArticle = "+article.getIdArticle(), null);
		}
	}
	
	/**
	 * Deletes rows that are neither in history nor favourites and have no page row left; an
	 * article still listed on some page survives. A fresh PagesDataSource is opened and closed for
	 * each candidate row.
	 */
	public void removeLonelyArticles()
	{
		List<Article> articlesToDelete = new ArrayList<Article>();
		Cursor cursor = database.query("Articles",
				allColumnsArticle, "history < 0 AND favourite = 0"
				, null, null, null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast())
		{
			Article article = cursorToArticle(cursor);
			PagesDataSource pagesDataSource = new PagesDataSource();
			pagesDataSource.open();
			List<Page> pages = pagesDataSource.getPages(article.getIdArticle());
			pagesDataSource.close();
			if (pages == null || pages.isEmpty())
			{
				database.delete("Articles", "idArticle = "+article.getIdArticle(), null);
			}
			cursor.moveToNext();
		}
		cursor.close();
	}
	
	/**
	 * Deletes the page rows of that type whose number is not in pagesToKeep; articles left without
	 * a page stay until removeLonelyArticles.
	 */
	public void keepOnlyPages(PageType pageType, int[] pagesToKeep)
	{
		String numbers = "";
		// args[0] binds the page type, and each kept number gets its own placeholder. For example
		// {3, 5} builds "?, ?" with args [type, "3", "5"].
		String[] args = new String[pagesToKeep.length + 1];
		args[0] = String.valueOf(pageType.getValue());
		for (int i = 0; i < pagesToKeep.length; i++)
		{
			numbers += (i == 0) ? "?" : ", ?";
			args[i + 1] = String.valueOf(pagesToKeep[i]);
		}
		// With an empty array the list becomes "()", which SQLite accepts, and NOT IN then holds
		// for every row, so all pages of that type are deleted.
		database.delete(PagesHelper.TABLE, PagesHelper.COLUMN_PAGETYPE + " = ? AND " + PagesHelper.COLUMN_PAGENUMBER + " NOT IN (" + numbers + ")", args);
	}
	
	/**
	 * Newest first, because history holds the millisecond time written by addToHistory; hidden
	 * articles are skipped.
	 */
	public List<Article> getVisibleHistory() 
	{
		List<Article> articles = new ArrayList<Article>();

		Cursor cursor = database.query("Articles",
				allColumnsArticle, "history > 0 AND hide = 0", null, null, null, "history DESC", Integer.toString(HISTORY_VISUAL_LENGHT));

		cursor.moveToFirst();
		while (!cursor.isAfterLast())
		{
			Article article = cursorToArticle(cursor);
			articles.add(article);
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();

		return articles;
	}
	
	public boolean isHistoryEmtpy()
	{
		boolean answer = false;
		// Hidden articles are counted here even though getVisibleHistory leaves them out, so this
		// can answer false while the visible list is empty.
		long count = DatabaseUtils.queryNumEntries(database, "Articles", "history > 0");
		if (count == 0) { answer = true; }
		return answer;
	}
	/**
	 * The article row must already exist, since the result of getArticleWithId is dereferenced
	 * without a null check. Adding a new entry when 100 are already stored evicts the oldest one,
	 * so the count stays at 100; re-adding an article that is already in history only refreshes
	 * its timestamp, moving it to the top.
	 */
	public void addToHistory(int articleId)
	{
		// check if this article is already in history
		Article articleToUpdate = getArticleWithId(articleId);
		boolean articleInHistory = false;
		if (articleToUpdate.getHistory() > 0) { articleInHistory = true; }
		
		// if the article is already in history, then no risk to exceed the max (because no need to add a new one)
		if (articleInHistory == false)
		{
			// get the current history count
			Cursor cursor = database.query("Articles",
					allColumnsArticle, "history > 0", null, null, null, "history DESC", Integer.toString(HISTORY_VIRTUAL_LENGHT));
			if (cursor.getCount() >= HISTORY_VIRTUAL_LENGHT)
			{
				// The query is sorted by history descending, so its last row holds the smallest
				// timestamp, which is the oldest entry.
				cursor.moveToLast();
				Article article = cursorToArticle(cursor);
				removeFromHistory(article.getIdArticle());
			}
			cursor.close();
		}

		ContentValues values = new ContentValues();

		values.put("history", System.currentTimeMillis());
		database.update("Articles", values, "idArticle = "+articleId, null);
	}
	
	public boolean removeFromHistory(int idArticle)
	{
		ContentValues values = new ContentValues();

		// -1 is the same "not in history" value that addNewArticle writes and that the history > 0
		// filters exclude.
		values.put("history", -1);
		int count = database.update("Articles", values, "idArticle = "+idArticle, null);

		boolean didRemove = false;
		if (count > 0)
		{
			didRemove = true;
		}
		return didRemove;
	}
	
	public void clearHistory()
	{
		// set all the history to inactive
		ContentValues values = new ContentValues();
		values.put("history", -1);
		database.update("Articles", values, "history > 0", null);
	}
	
	
	/**
	 * Hidden articles are excluded, no limit is applied, and the list is ordered by publication
	 * date with the newest first.
	 */
	public List<Article> getFavouriteArticles()
	{
		List<Article> articles = new ArrayList<Article>();

		Cursor cursor = database.query("Articles",
				allColumnsArticle, "favourite = 1 AND hide = 0", null, null, null, "datePublished DESC");
		
		cursor.moveToFirst();
		while (!cursor.isAfterLast())
		{
			Article article = cursorToArticle(cursor);
			articles.add(article);
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
		return articles;
	}
	
	public boolean isFavouriteEmpty()
	{
		boolean answer = false;
		long count = DatabaseUtils.queryNumEntries(database, "Articles", "favourite = 1");
		if (count == 0) { answer = true; }
		return answer;
	}
	
	/**
	 * Loads every favourite row just to count it; hidden favourites count toward the 50.
	 */
	public boolean canAddFavourite()
	{
		boolean answer = false;
		// get the current favourite count
		Cursor cursor = database.query("Articles",
				allColumnsArticle, "favourite = 1", null, null, null, null);
		if (cursor.getCount() < MAX_FAVOURITE) { answer = true; }
		cursor.close();
		return answer;
	}
	
	/**
	 * Does not check MAX_FAVOURITE, so callers enforce the limit through canAddFavourite. It
	 * returns true whenever the row exists, including when the article was already a favourite,
	 * because the row still matches the WHERE clause.
	 */
	public boolean addToFavourite(int idArticle)
	{
		ContentValues values = new ContentValues();

		values.put("favourite", 1);
		int count = database.update("Articles", values, "idArticle = "+idArticle, null);

		boolean didUpdate = false;
		if (count > 0) { didUpdate = true; }
		
		return didUpdate;
	}
	
	public boolean removeFromFavourite(int idArticle)
	{
		ContentValues values = new ContentValues();

		values.put("favourite", 0);
		int count = database.update("Articles", values, "idArticle = "+idArticle, null);

		boolean didUpdate = false;
		if (count > 0) { didUpdate = true; }
		
		return didUpdate;
	}
	
	public void removeAllFavourites()
	{
		ContentValues values = new ContentValues();

		values.put("favourite", 0);
		database.update("Articles", values, "favourite = 1", null);
	}
	
	
	public void logArticleCount()
	{
		System.out.println("ArticlesDataSource - Article Count in DB = "+DatabaseUtils.queryNumEntries(database, "Articles"));
	}

	
	/**
	 * The insert runs first because the page row and addToHistory both refer to the article, and
	 * addToHistory dereferences the row it reads back. The result is then re-read from the table
	 * so the caller gets the stored values; if nothing was stored, the result is null.
	 */
	private Article addNewArticle(int articleId, long articleDatePublished, String articleTitle, String articleResume, String articleText, String articleCategory, String articleRegion, String articleType, boolean articleFavourite, boolean articleHistory, boolean articleHide, Page page, int articleIssue)
	{
		ContentValues values = new ContentValues();
		

		values.put("idArticle", articleId);
		values.put("datePublished", articleDatePublished);
		values.put("title", articleTitle);
		values.put("resume", articleResume);
		values.put("text", articleText);
		values.put("type", articleType);
		values.put("category", articleCategory);
		values.put("region", articleRegion);
		
		if (articleHide) { values.put("hide", 1); }
		else { values.put("hide", 0); }
		
		if (articleFavourite) { values.put("favourite", 1); }
		else { values.put("favourite", 0); }
		
		// New rows always start outside history; addToHistory below is what gives them a
		// timestamp.
		values.put("history", -1);
		
		values.put("idIssue", articleIssue);

		database.insert("Articles", null,
				values);

		if (page != null)
		{
			PagesDataSource pageMan = new PagesDataSource();
			pageMan.open();
			pageMan.addPage(page.getPageType(), page.getPageName(), page.getPageNumber(), articleId);
			pageMan.close();
		}
		
		if (articleHistory) { addToHistory(articleId); }
	
		return getArticleWithId(articleId);
	}

	private Article cursorToArticle(Cursor cursor)
	{
		Article article = new Article();

		
		// Column positions follow allColumnsArticle, so both must change together.
		article.setIdArticle(cursor.getInt(0));
		article.setDatePublished(cursor.getLong(1));
		article.setHide(cursor.getInt(2));
		article.setTitle(cursor.getString(3));
		article.setType(cursor.getString(4));
		article.setResume(cursor.getString(5));
		article.setText(cursor.getString(6));
		article.setCategory(cursor.getString(7));
		article.setRegion(cursor.getString(8));
		article.setFavourite(cursor.getInt(9));
		article.setHistory(cursor.getLong(10));
		article.setIdIssue(cursor.getInt(11));
		
		return article;
	}

}
