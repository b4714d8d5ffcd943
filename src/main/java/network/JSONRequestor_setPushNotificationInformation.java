/*
 * Registers the device for push notifications by sending its token, together with app, version and
 * device details, to the web service. setPushNotificationInformation gathers these values and
 * builds the body. httpPost sends it through AsyncHttpPost and prints any exception raised while
 * starting the request. httpResult only prints the reply.
 */
package network;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import background.ApplicationContext;
import background.SettingsManager;

import java.util.ArrayList;
import java.util.List;

import network.internet.requests.AsyncHttpPost;

import org.json.JSONException;
import org.json.JSONObject;

import tools.Enumerators.AppType;
import tools.Helpers;

import ui.Activities.BaseActivity;

public class JSONRequestor_setPushNotificationInformation implements AsyncHttpPost.HttpResponseInterface
{
	/***********************/
	/******* HTTP **********/
	/***********************/
	public void httpPost(String deviceToken)
	{
		// Create request
		AsyncHttpPost asyncHttpPost = new AsyncHttpPost(this, null, ApplicationContext.getContext());
		List<String> ls = new ArrayList<String>();
		ls.add(SettingsManager.webService);
		ls.add(this.setPushNotificationInformation(deviceToken).toString());
		
		// Execute request
		try
		{
			asyncHttpPost.execute(ls);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	public void httpResult(final String result)
	{
		System.out.println("JSONRequestor_setPushNotificationInformation - result = " + result);
	}
	
	/***********************/
	/***** FUNCTIONS *******/
	/***********************/
	private JSONObject setPushNotificationInformation(String deviceToken)
	{
		// Application name
		String appName;
		// Maps the app type to an application name; any type other than the two checked falls back
		// to "GM".
		if(SettingsManager.getInstance().getAppType() == AppType.AppTypeGMT)
			appName = "GMT";
		else if(SettingsManager.getInstance().getAppType() == AppType.AppTypeLNG)
			appName = "LNG BR";
		else
			appName = "GM";
		
		// Application version
		PackageManager manager = BaseActivity.getInstance().getPackageManager();
		PackageInfo info = null;
		try 
		{
			// Reads the installed version name through the current activity. If the lookup fails,
			// info stays null and "1.0.0" is sent instead.
			info = manager.getPackageInfo(BaseActivity.getInstance().getPackageName(), 0);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		String appVersion;
		if(info != null)
		    appVersion = info.versionName;
		else
		    appVersion = "1.0.0";
		
		// Os version
		String deviceVersion = Build.VERSION.RELEASE;
		
		// Device Name
		String deviceModel = Helpers.getDeviceName();
		
		JSONObject jsonObject = new JSONObject();
        try
        {
            jsonObject.put("request", "new_android_push_info");
            jsonObject.put("appName", appName);
            jsonObject.put("appVersion", appVersion);
            jsonObject.put("deviceToken", deviceToken);
            // "deviceName" is always the constant "android"; the model string from Helpers goes
            // under "deviceModel".
            jsonObject.put("deviceName", "android");
            jsonObject.put("deviceModel", deviceModel);
            jsonObject.put("deviceVersion", deviceVersion);
            // Badge, alert and sound are always requested as enabled.
            jsonObject.put("pushBadge", "enabled");
            jsonObject.put("pushAlert", "enabled");
            jsonObject.put("pushSound", "enabled");
        }
        catch(JSONException e)
        {
            return null;
        }
        // Adds the shared device and session fields after the push fields.
        JSONRequests.putBasicInformationsInJSONObject(jsonObject);
        
        return jsonObject;
	}
}
