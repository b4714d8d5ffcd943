/*
 * Sends a forgotten-password request for an e-mail address to the web service and reports the
 * outcome through a listener. httpPost builds the JSON body with recoverPassword and passes the
 * service address and the body to AsyncHttpPost. The reply arrives in httpResult, which parses it
 * in treatResult on a new thread. treatResult then posts one listener callback to the UI thread:
 * success, bad e-mail or general failure. If no listener has been set when that callback runs, the
 * outcome is dropped.
 */
package network;

import background.ApplicationContext;
import background.SettingsManager;

import java.util.ArrayList;
import java.util.List;

import network.internet.requests.AsyncHttpPost;

import org.json.JSONException;
import org.json.JSONObject;

import ui.Activities.BaseActivity;

public class JSONRequestor_recoverPassword implements AsyncHttpPost.HttpResponseInterface
{
	/***********************/
	/***** VARIABLES *******/
	/***********************/
	private JSONListener_recoverPassword JSONRecoverPasswordListener = null;
	
	
	
	/***********************/
	/******* HTTP **********/
	/***********************/
	public void httpPost(String username)
	{
		// Create request
		AsyncHttpPost asyncHttpPost = new AsyncHttpPost(this, null, ApplicationContext.getContext());
		// AsyncHttpPost receives a two-item list: the web service address first, then the
		// serialized request body.
		List<String> ls = new ArrayList<String>();
		ls.add(SettingsManager.webService);
		ls.add(this.recoverPassword(username).toString());
		
		// Execute request
		try
		{
			asyncHttpPost.execute(ls);
		}
		catch(Exception e)
		{
			// Only a failure to start the request is reported here; problems in the reply are
			// reported by treatResult.
			if (this.JSONRecoverPasswordListener != null)
				this.JSONRecoverPasswordListener.passwordRecoveryFailed();
		}
	}
	
	public void httpResult(final String result)
	{
		// Parsing runs off the calling thread, and each callback is posted back to the UI thread
		// through BaseActivity.
		new Thread(new Runnable() {
            public void run() {
            	JSONRequestor_recoverPassword.this.treatResult(result);
            }
		}).start();
	}
	/***********************/
	/***** FUNCTIONS *******/
	/***********************/
	private void treatResult(String result)
	{
		JSONObject jsonObject = null;
		try
		{
			jsonObject = new JSONObject(result);
		}
		catch(JSONException e)
		{
			// A reply that is not a JSON object counts as a general failure.
			BaseActivity.getInstance().runOnUiThread(new Runnable() {
	            public void run() {
	            	if (JSONRecoverPasswordListener != null)
	    				JSONRecoverPasswordListener.passwordRecoveryFailed();
	            }
			});
			return;
		}
		
		// Success
		String success = jsonObject.optString("success");
		// A missing or empty "success" value is a failure; "errorEmail" then chooses between the
		// bad-e-mail callback and the general one.
		if (success == null || success.isEmpty())
		{
			String errorEmail = jsonObject.optString("errorEmail");
			if (errorEmail == null || errorEmail.isEmpty())
			{
				// Another error
				BaseActivity.getInstance().runOnUiThread(new Runnable() {
		            public void run() {
		            	if (JSONRecoverPasswordListener != null)
		    				JSONRecoverPasswordListener.passwordRecoveryFailed();
		            }
				});
			}
			else
			{
				// Error E-mail
				BaseActivity.getInstance().runOnUiThread(new Runnable() {
					public void run() {
						if (JSONRecoverPasswordListener != null)
			    			JSONRecoverPasswordListener.passwordRecoveryFailedBadEmail();
					}
				});
			}
			return;
		}
		BaseActivity.getInstance().runOnUiThread(new Runnable() {
			public void run() {
				// The listener field is read only when the UI runnable runs, so a listener set
				// after the reply arrived still receives the callback.
				if (JSONRecoverPasswordListener != null)
	    			JSONRecoverPasswordListener.passwordRecoverySucceed();
			}
	});	
	}
	
	
	/***********************/
	/**** INTERFACE ********/
	/***********************/
	public interface JSONListener_recoverPassword
	{
		public abstract void passwordRecoverySucceed();
		public abstract void passwordRecoveryFailed();
		public abstract void passwordRecoveryFailedBadEmail();
	}
	
	
	
	/***********************/
	/********** SET ********/
	/***********************/
	public void setJSONRecoverPasswordListener(JSONListener_recoverPassword listener)
	{
		this.JSONRecoverPasswordListener = listener;
	}
	
	
	/***********************/
	/********* JSON ********/
	/***********************/
	private JSONObject recoverPassword(String username)
	{
		JSONObject jsonObject = new JSONObject();
        try
        {
            jsonObject.put("request", "forgotten_password");
            // The username is sent under the "email" key.
            jsonObject.put("email", username);
        }
        catch(JSONException e)
        {
            return null;
        }
        // Adds the device and session fields shared by the requests before the body is serialized.
        JSONRequests.putBasicInformationsInJSONObject(jsonObject);
        
        return jsonObject;
	}
}
