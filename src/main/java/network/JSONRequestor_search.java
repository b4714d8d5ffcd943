/*
 * Runs a paged article search on the web service and stores the returned articles in the local
 * database under a search page. httpPost splits the filter pages into category and region names,
 * converts the dates to seconds and sends the body from getRequest through AsyncHttpPost. The
 * reply reaches httpResult, which handles it in treatResult on a new thread. treatResult checks
 * for an expired session, saves the articles through treatArticles and posts one delegate callback
 * to the UI thread. That callback echoes the page number and new-search flag that httpPost stored
 * in fields.
 */
package network;

import background.ApplicationContext;
import background.SettingsManager;

import database.data.Page;
import database.datasources.ArticlesDataSource;
import database.datasources.PagesDataSource;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import network.internet.requests.AsyncHttpPost;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tools.Enumerators.PageType;

import ui.Activities.BaseActivity;

public class JSONRequestor_search implements AsyncHttpPost.HttpResponseInterface
{
	/**
	 * These fields are read by treatResult when the reply arrives, so they hold the values from
	 * the latest httpPost call.
	 */
	Integer pageNumber = null;
	boolean isNewSearch;
	JSONListener_search delegate = null;
	
	public boolean httpPost(Set<String> keywords,  long dateStart, long dateEnd, List<Page> filters, Integer pageNumber, boolean isNewSearch)
	{
		this.pageNumber = pageNumber;
		this.isNewSearch = isNewSearch;
		AsyncHttpPost asyncHttpPost = new AsyncHttpPost(this, null, ApplicationContext.getContext());
		
		Set<String> categories = new HashSet<String>();
		Set<String> regions = new HashSet<String>();
		
		// Pages of any type other than category or region are left out of the request.
		for(Page page : filters)
		{
			if (page.getPageType() == PageType.PageTypeCategory)
				categories.add(page.getPageName());
			else if (page.getPageType() == PageType.PageTypeRegion)
				regions.add(page.getPageName());
		}
		
		List<String> ls = new ArrayList<String>();
		ls.add(SettingsManager.webService);
		// Dates arrive in milliseconds and are sent in seconds, so 90500 becomes 90. The value -1
		// marks an unset bound and is kept as is, so getRequest leaves it out.
		if (dateStart != -1)
			dateStart = dateStart / 1000;
		if (dateEnd != -1)
			dateEnd = dateEnd / 1000;
		
		ls.add(getRequest(keywords, dateStart, dateEnd, categories, regions, pageNumber).toString());
		
		// True means only that the request was started, not that the search succeeded; the outcome
		// comes later through the delegate.
		boolean success = false;
		try
		{	
			asyncHttpPost.execute(ls);
			success = true;
		}
		catch (Exception e)
		{
			success = false;
		}
		return success;
	}

	@Override
	public void httpResult(final String result)
	{
		new Thread(new Runnable() {
            public void run() {
            	JSONRequestor_search.this.treatResult(result);
            }
		}).start();
	}
	
	private void treatResult(String result)
	{
		JSONObject jsonObject = null;
		try
		{
			jsonObject = new JSONObject(result);
		}
		catch(JSONException e)
		{
			BaseActivity.getInstance().runOnUiThread(new Runnable() {
	            public void run() {
	            	if (delegate != null)
						delegate.getSearchPageFailed();
	            }
			});
			return;
		}
		
		// Invalid session
		String errorToken = jsonObject.optString("errorToken", "");
		// Any non-empty "errorToken" ends processing with sessionExpired, and no articles are
		// stored.
		if (!errorToken.isEmpty() && !errorToken.equals(""))
		{
			BaseActivity.getInstance().runOnUiThread(new Runnable() {
	            public void run() {
	            	if (delegate != null)
						delegate.sessionExpired();
	            }
			});
			return;
		}
		
		// Check if the end was reached
		String endReachedStr = jsonObject.optString("endReached", "");
		// Any non-empty string in "endReached" counts as reached; a missing key gives false.
		final boolean endReached = !endReachedStr.isEmpty() && !endReachedStr.equals("");
		
		// Treat articles
		JSONObject articles = jsonObject.optJSONObject("searchedArticles");
		// Articles are stored under a search page named "search" with the requested page number.
		// The callback receives the number of articles saved.
		final int nbArticles = JSONRequestor_search.treatArticles(articles, new Page(PageType.PageTypeSearch, "search", pageNumber));
		
		BaseActivity.getInstance().runOnUiThread(new Runnable() {
            public void run() {
            	if (delegate != null)
					delegate.getSearchPageSucceed(pageNumber, nbArticles, endReached, isNewSearch);
            }
		});
	}
	
	/***********************/
	/***** FUNCTIONS *******/
	/***********************/
	public static int treatArticles(JSONObject jsonObject, Page page)
	{
		// WARNING - The page and its content have to be removed before adding articles to be sure to delete all relations
		PagesDataSource pageDatasource = new PagesDataSource();
		// The stored page is removed even when jsonObject is null, so a reply without
		// "searchedArticles" clears the page and returns 0.
		pageDatasource.open();
		pageDatasource.removePage(page.getPageType(), page.getPageName(), page.getPageNumber());
		pageDatasource.close();
		
		if (jsonObject != null)
		{
			ArticlesDataSource articleManager = new ArticlesDataSource();
	        articleManager.open();
	        
	        // Get articles
	        JSONObject article = null;
	        int counter = 1;
	        // Articles are keyed "1", "2" and so on, and are read up to the first missing key.
	        // With keys "1", "2" and "3" the loop ends with counter at 4. A gap stops the scan
	        // early, so keys "1" and "3" yield only one article.
	        do
	        {
	        	article = jsonObject.optJSONObject(Integer.toString(counter));
	        	if (article != null)
	        	{
	        		articleManager.getArticleFromJSON(article, page, false, false);
	        		counter++;
	        	}
	        }
	        while (article != null);
	        
	        // Steps back from the first missing key to the number of articles saved.
	        counter -= 1;
	        // Runs after all articles are saved and before the data source is closed.
	        articleManager.removeLonelyArticles();
	        articleManager.close();
	        
	        return counter;
		}
		return 0;
	}
	
	public void setDelegate(JSONListener_search delegate)
	{
		this.delegate = delegate;
	}

	/***********************/
	/******** HTTP *********/
	/***********************/
	public static JSONObject getRequest(Set<String> keywords,  Long dateStart, Long dateEnd, Set<String> categories, Set<String> regions, Integer pageNumber)
	{
		JSONObject jsonObject = new JSONObject();
        try
        {
            jsonObject.put("request", "search_for_articles");
            jsonObject.put("articleType", JSONRequests.getArticleType());

            // A null or negative page number leaves "pageNumber" out of the request.
            if (pageNumber != null && pageNumber >= 0)
            	jsonObject.put("pageNumber", pageNumber);
            
            // Filters, dates and keywords go into a nested "search" object. Each key is added only
            // when it has a value, so an empty search sends an empty object.
            JSONObject jsonObjectSearch = new JSONObject();
            
            if(categories != null && !categories.isEmpty())
            {
            	JSONArray jsonArrayCategories = new JSONArray();
            	Iterator<String> it = categories.iterator();

            	while(it.hasNext())
            	{
            		jsonArrayCategories.put(it.next());
            	}
            	
            	jsonObjectSearch.put("categories", jsonArrayCategories);
            }
            
            if(regions != null && !regions.isEmpty())
            {
            	JSONArray jsonArrayRegions = new JSONArray();
            	Iterator<String> it = regions.iterator();

            	while(it.hasNext())
            	{
            		jsonArrayRegions.put(it.next());
            	}
            	
            	jsonObjectSearch.put("regions", jsonArrayRegions);
            }
            
            // Only positive dates are sent, so the -1 marker from httpPost and zero are both left
            // out.
            if(dateStart != null && dateStart > 0)
            	jsonObjectSearch.put("dateStart", dateStart);
            if(dateEnd != null && dateEnd > 0)
            	jsonObjectSearch.put("dateEnd", dateEnd);
            
            if(keywords != null && !keywords.isEmpty())
            {
            	JSONArray jsonArrayKeywords = new JSONArray();
            	Iterator<String> it = keywords.iterator();

            	while(it.hasNext())
            	{
            		jsonArrayKeywords.put(it.next());
            	}
            	
            	// Keywords go under the singular key "keyword".
            	jsonObjectSearch.put("keyword", jsonArrayKeywords);
            }
            
            jsonObject.put("search", jsonObjectSearch);
        }
        catch(JSONException e)
        {
            return null;
        }
        
        JSONRequests.putBasicInformationsInJSONObject(jsonObject);
        
        return jsonObject;
	}
	
	
	public interface JSONListener_search
	{
		public void getSearchPageFailed();
		public void getSearchPageSucceed(int pageNumber, int nbArticles, boolean endReached, boolean isNewSearch);
		public void sessionExpired();
	}
}
