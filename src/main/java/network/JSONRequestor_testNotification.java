/*
 * Asks the web service to send a test notification and prints the reply to standard output. The
 * body holds only the "request" key, without the shared fields from JSONRequests. A failure to
 * start the request is ignored.
 */
package network;

import background.ApplicationContext;
import background.SettingsManager;

import java.util.ArrayList;
import java.util.List;

import network.internet.requests.AsyncHttpPost;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONRequestor_testNotification implements AsyncHttpPost.HttpResponseInterface
{

	@Override
	public void httpResult(String result)
	{
		System.out.println("PUSH RESULT = " + result);
	}
	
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
	
	/*****						
	 * 							GET REQUEST
	 ******/
	private JSONObject getRequest()
	{
		JSONObject jsObject = new JSONObject();
		try
		{
			jsObject.put("request", "test_notification");
		}
		catch(JSONException e)
		{
			jsObject = null;
		}
		return jsObject;
	}

}
