/*
 * Provides helpers for fields common to requests: the device id, device and app type, and, for a
 * logged-in user, the token and user id.
 */
package network;

import background.SettingsManager;

import libraries.OpenUDID.OpenUDID_manager;

import org.json.JSONException;
import org.json.JSONObject;

import tools.Enumerators.AppType;

public class JSONRequests
{
	public static JSONObject putBasicInformationsInJSONObject(JSONObject jsonObject)
	{
		// Fills the given object in place and returns it; a null input or a JSONException returns
		// null.
		if(jsonObject != null)
		{
			try
	        {
	            jsonObject.put("udid", OpenUDID_manager.getOpenUDID());
	            jsonObject.put("deviceType", "android");
	            // "appType" is the constant "GMT"; getArticleType supplies the value that follows
	            // the app type setting.
	            jsonObject.put("appType", "GMT");
	            if(SettingsManager.getInstance().getLogged())
	            {
	            	jsonObject.put("token", SettingsManager.getInstance().getToken());
	            	jsonObject.put("idUser", SettingsManager.getInstance().getIdUser());
	            }	
	        }
	        catch(JSONException e)
	        {
	            jsonObject = null;
	        }
		}
        
        return jsonObject;
	}
	
	public static String getArticleType()
	{
		// Any app type other than the two checked maps to "LNGBR".
		if(SettingsManager.getInstance().getAppType() == AppType.AppTypeGMT)
			return "GMT";
		else if(SettingsManager.getInstance().getAppType() == AppType.AppTypeGM)
			return "GM";
		else
			return "LNGBR";
	}
}
