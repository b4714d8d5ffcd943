/*
 * Uploads the user's saved filter list, read from SettingsManager, to the web service. httpPost
 * sends the body from getRequest through AsyncHttpPost. A failure to start the request is ignored,
 * and the reply is only printed to standard output on a new thread.
 */
package network;

import background.ApplicationContext;
import background.SettingsManager;

import database.data.Page;

import java.util.ArrayList;
import java.util.List;

import network.internet.requests.AsyncHttpPost;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tools.Enumerators.PageType;

public class JSONRequestor_setMyFilters implements AsyncHttpPost.HttpResponseInterface
{
	/***********************/
	/******* HTTP **********/
	/***********************/
	public void httpPost()
	{
		// Create request
		AsyncHttpPost asyncHttpPost = new AsyncHttpPost(this, null, ApplicationContext.getContext());
		List<String> ls = new ArrayList<String>();
		ls.add(SettingsManager.webService);
		ls.add(this.getRequest().toString());
		
		// Execute request
		try
		{
			asyncHttpPost.execute(ls);
		}
		catch(Exception e)
		{
			
		}
	}
	
	public void httpResult(final String result)
	{
		new Thread(new Runnable() {
            public void run() {
            	System.out.println("Restult = " + result);
            }
		}).start();
	}
	
	/***********************/
	/***** FUNCTIONS *******/
	/***********************/
	private JSONObject getRequest()
	{
		List<Page> myFilters = SettingsManager.getInstance().getMyFilters();
		JSONObject jsonObject = new JSONObject();
        try
        {
            jsonObject.put("request", "set_myFilters");
            // With no filters, the body carries "noFilters": "true" instead of a "myFilter" array.
            if(myFilters != null && !myFilters.isEmpty())
        	{
	        	JSONArray array = new JSONArray();
	        	for(int i = 0; i < myFilters.size(); i++)
	    		{
	    			Page page = myFilters.get(i);
	    			JSONObject filterObject = new JSONObject();
	    			filterObject.put("name", page.getPageName());
	        		// Only category pages are sent as "Category"; every other page type is sent as
	        		// "Region".
	        		if(page.getPageType() == PageType.PageTypeCategory)
	        			filterObject.put("type", "Category");
	        		else
	        			filterObject.put("type", "Region");
	        		// The position is the index in the saved list, which passes the user's order
	        		// to the server; the third filter gets 2.
	        		filterObject.put("position", i);
	    			array.put(filterObject);
	    		}
	    		jsonObject.put("myFilter", array);
        	}
        	else
        		jsonObject.put("noFilters", "true");
        }
        catch(JSONException e)
        {
            return null;
        }
        JSONRequests.putBasicInformationsInJSONObject(jsonObject);
        
        return jsonObject;
	}

}
