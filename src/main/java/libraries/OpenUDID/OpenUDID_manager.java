package libraries.OpenUDID;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Device id sent as "udid" in every request: made once by the first sync and kept in the app's
 * preferences, so later syncs read the same value back.
 */
public class OpenUDID_manager
{
	private static final String PREFS_NAME = "openudid_prefs";
	private static final String PREF_KEY = "openudid";
	private static String openUDID = null;

	public static void sync(Context context)
	{
		SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		openUDID = preferences.getString(PREF_KEY, null);
		if (openUDID == null)
		{
			openUDID = UUID.randomUUID().toString();
			preferences.edit().putString(PREF_KEY, openUDID).commit();
		}
	}

	/**
	 * Null until sync has run.
	 */
	public static String getOpenUDID()
	{
		return openUDID;
	}
}
