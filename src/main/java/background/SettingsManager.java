/*
 * Keeps the app's user and session data, subscription expiry values, text size, favourite offline
 * queue, saved filters and last search in the default SharedPreferences, behind one lazily created
 * instance. Each preference setter puts through a single shared Editor and commits at once. Each
 * getter reads straight from the preferences with a fixed default, so nothing is cached beyond the
 * preferences themselves. Lists are stored as Gson JSON strings, with the empty string read as an
 * empty list, and the password is kept as a salted PBKDF2 hash that checkPassword verifies. The
 * app type is held only in memory, and initializeSettings writes the default or reset value for
 * most keys.
 */
package background;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import database.data.FavouriteOfflineInformation;
import database.data.Page;

import java.lang.reflect.Type;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import tools.Enumerators.AppType;
import tools.Enumerators.PageType;

import ui.Activities.BaseActivity;

/**
 Valori che devono essere salvati in modo persistente in memoria:
 - login status                     ["logged"]
 - user name                        ["userName"]
 - token                            ["token"]
 - user password                    ["password"] (a salted hash, "pbkdf2$salt$hash")
 - expiration date                  ["expirationDateGMT"]
 - expiration date                  ["expirationDateGM"]
 - expiration date                  ["expirationDateLNGBR"]
 - expiration date                  ["expirationDateLNGDataService"]
 - expiration date                  ["expirationDatePricingDataService"]
 - expiration date                  ["expirationDateGasDemandService"]
 - title                            ["title"]
 - first name                       ["firstName"]
 - last name                        ["lastName"]
 - email                            ["email"]
 - favourite offline queue          ["favouriteOfflineQueue"] (represents the queue of add and remove property of favourite articles)
 - text scale factor                ["textScaleFactor"]
 - search keywords                  ["searchKeywords"]
 - search date from                 ["searchDateFrom"]
 - search date to                   ["searchDateTo"]
 - search filters                   ["searchFilters"]
 - my filters                       ["myFilters"]
 - search timestamp                 ["searchTimestamp"]
 - search pages                     ["searchEndPage"] (track the end page while searching)
 */

public class SettingsManager
{
	// PROPERTIES
    private SharedPreferences preferences = null;
    /**
     * One Editor is shared by all setters; each setter commits right after its put, so no edit
     * stays staged between calls.
     */
    private SharedPreferences.Editor editor = null;
    private static SettingsManager instance;

    /**
     * Kept only in memory, never in preferences, so a new instance starts at AppTypeGMT until
     * setAppType is called.
     */
    private AppType appType = AppType.AppTypeGMT; // determines which application is run, GMT, GM or LNG
	public static String webService = "https://www.newsdesk.example/publication_services2";
    /**
     * Bounds and default for the stored text scale: setTextScaleFactor clamps to 12..20, and the
     * getter falls back to 15.
     */
    private static int TEXT_SCALE_FACTOR_MIN = 12;
    private static int TEXT_SCALE_FACTOR_MAX = 20;
    private static int TEXT_SCALE_FACTOR_DEFAULT = 15;

    /**
     INIT
     */
    public SettingsManager()
    {
        // BaseActivity's instance serves as the Context, so the first getInstance call needs that
        // activity instance to exist.
        preferences = PreferenceManager.getDefaultSharedPreferences(BaseActivity.getInstance());
        // This goes through getPreferences, so preferences must be assigned on the line before.
        editor = getPreferences().edit();
    }

    /**
     SINGLETON
     */
    public static SettingsManager getInstance()
    {
        if (instance == null)
        {
            instance = new SettingsManager();
        }
        return instance;
    }

    /**
     GETTERS / SETTERS
     */
    public SharedPreferences getPreferences()
    {
        return preferences;
    }

    /**
     * EmailManager reads this to name the application, and getSearchMinDate reads it to pick its
     * value.
     */
    public AppType getAppType()
    {
        return appType;
    }

    public void setAppType(AppType appType)
    {
        this.appType = appType;
    }

    public long getSearchMinDate()
    {
        AppType appType = getAppType();
        // Any app type other than the first two, LNG included, gets the last value.
        return (appType == AppType.AppTypeGMT) ? 980985960000L : (appType == AppType.AppTypeGM) ? 728546400000L : 1101880800000L; // min value for search, depending on application type
    }

	/**
	 INITIALIZE SETTINGS
	 */
	public final void initializeSettings()
	{
		// set the default values from Settings page
		editor.putBoolean("logged", false);
		// idUser and badge are reset too, although the key list above leaves them out;
		// firstInitialisationCompleted and latestArticleID are not touched.
		editor.putInt("idUser", -1);
		editor.putString("userName", "");
		editor.putString("token", "");
		editor.putString("password", "");
		editor.putLong("expirationDateGMT", -1);
		editor.putLong("expirationDateGM", -1);
		editor.putLong("expirationDateLNGBR", -1);
		editor.putLong("expirationDateLNGDataService", -1);
		editor.putLong("expirationDatePricingDataService", -1);
		editor.putLong("expirationDateGasDemandService", -1);
		editor.putString("title", "");
		editor.putString("firstName", "");
		editor.putString("lastName", "");
		editor.putString("email", "");
		// The empty string is the marker that getFavouriteOfflineQueue and getSearchFilters read
		// as an empty list, so both come back empty after a reset.
		editor.putString("favouriteOfflineQueue", "");
		editor.putInt("badge", 0);
		editor.putInt("textScaleFactor", TEXT_SCALE_FACTOR_DEFAULT);

		// reset the latest search settings
		editor.putStringSet("searchKeywords", null);
		editor.putLong("searchDateFrom", -1L);
		editor.putLong("searchDateTo", -1L);
		editor.putString("searchFilters", "");
		editor.putLong("searchTimestamp", -1L);
		editor.putInt("searchEndPage", -1);
		// This commit and the one inside setMyFilters are separate writes, so the default filters
		// are stored in a second step.
		editor.commit();

		// my filters
		List<Page> myFilters = new ArrayList<Page>();
		// Five default filters, two regions and three categories, stored as JSON under myFilters.
		myFilters.add(new Page(PageType.PageTypeRegion, "Europe"));
		myFilters.add(new Page(PageType.PageTypeCategory, "LNG"));
		myFilters.add(new Page(PageType.PageTypeCategory, "Demand"));
		myFilters.add(new Page(PageType.PageTypeRegion, "Australasia"));
		myFilters.add(new Page(PageType.PageTypeCategory, "Power Generation"));
		setMyFilters(myFilters);
	}

    /**
     LOGGED
     */
    public void setLogged(boolean logged)
    {
        editor.putBoolean("logged", logged);
        editor.commit();
    }

    public boolean getLogged()
    {
        // Defaults to false when nothing was stored, so a fresh install counts as logged out.
        return preferences.getBoolean("logged", false);
    }

    /**
     BADGE
     */
    public void setBadge(int badge)
    {
        int badgeNew = badge;
        // Capped at 99, so 150 is stored as 99; values at or below 99, negatives included, are
        // stored unchanged.
        if(badge > 99)
            badgeNew = 99;

        // The commit runs before the menu refresh, and the refresh is skipped while menuFragment
        // is null.
        editor.putInt("badge", badgeNew);
        editor.commit();

        // update the menu
        if(BaseActivity.getInstance().menuFragment != null)
            BaseActivity.getInstance().menuFragment.updateNotificationBubble();
    }

    public int getBadge()
    {
        return preferences.getInt("badge", 0);
    }

    /**
     ID USER
     */
    public void setIdUser(int idUser)
    {
        editor.putInt("idUser", idUser);
        editor.commit();
    }

    public int getIdUser()
    {
        // -1 stands for no user, both as this getter's default and as the value initializeSettings
        // writes.
        return preferences.getInt("idUser", -1);
    }

    /**
     USER NAME
     */
    public void setUserName(String userName)
    {
        editor.putString("userName", userName);
        editor.commit();
    }

    public String getUserName()
    {
        return preferences.getString("userName", "");
    }

    /**
     TOKEN
     */
    public void setToken(String token)
    {
        editor.putString("token", token);
        editor.commit();
    }

    public String getToken()
    {
        return preferences.getString("token", "");
    }

    /**
     PASSWORD
     */
    public void setPassword(String password)
    {
        // Only a salted hash is kept, so the preferences never hold the password itself.
        byte[] salt = new byte[16];
        // A fresh random 16-byte salt on each call means the same password stored twice gives
        // different strings; checkPassword reads the salt back from the stored value.
        new SecureRandom().nextBytes(salt);
        // Stored as pbkdf2$salt$hash. The 16 salt bytes give 24 Base64 characters and the 32-byte
        // hash gives 44. NO_WRAP keeps out line breaks, and the Base64 alphabet has no $, so the
        // value splits into exactly three parts.
        editor.putString("password", "pbkdf2$" + Base64.encodeToString(salt, Base64.NO_WRAP) + "$" + hashPassword(password, salt));
        editor.commit();
    }

    /**
     * Returns the stored pbkdf2$salt$hash string, not the password; checkPassword is what tests a
     * candidate.
     */
    public String getPassword()
    {
        return preferences.getString("password", "");
    }

    /**
     * True when password is the one last given to setPassword. A value stored before hashing is
     * compared as it is.
     */
    public boolean checkPassword(String password)
    {
        // split takes a regular expression, so $ is escaped to match the literal separator.
        String[] stored = getPassword().split("\\$");
        // Anything not in the three-part pbkdf2 form, such as the empty value written by
        // initializeSettings, is compared as plain text.
        if (stored.length != 3 || !stored[0].equals("pbkdf2"))
            return getPassword().equals(password);
        // Recomputes the hash with the stored salt; PBKDF2 is deterministic, so the same password
        // and salt give the same Base64 text as at setPassword.
        return stored[2].equals(hashPassword(password, Base64.decode(stored[1], Base64.NO_WRAP)));
    }

    private static String hashPassword(String password, byte[] salt)
    {
        try
        {
            // 10000 iterations of HMAC-SHA1 produce a 256-bit key, which is 32 bytes; a null
            // password throws NullPointerException at toCharArray.
            byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(new PBEKeySpec(password.toCharArray(), salt, 10000, 256)).getEncoded();
            return Base64.encodeToString(hash, Base64.NO_WRAP);
        }
        catch (GeneralSecurityException e)
        {
            // Wraps the checked exception, so a missing algorithm makes setPassword and
            // checkPassword throw instead of storing or answering.
            throw new IllegalStateException(e);
        }
    }

    /**
     EXPIRATION DATE
     */
    public void setExpirationDateGMT(long expirationDateGMT)
    {
        editor.putLong("expirationDateGMT", expirationDateGMT);
        editor.commit();
    }

    public long getExpirationDateGMT()
    {
        // Each expiration getter returns -1 when its key was never written, the same value
        // initializeSettings stores.
        return preferences.getLong("expirationDateGMT", -1L);
    }

    public void setExpirationDateGM(long expirationDateGM)
    {
        editor.putLong("expirationDateGM", expirationDateGM);
        editor.commit();
    }

    public long getExpirationDateGM()
    {
        return preferences.getLong("expirationDateGM", -1L);
    }

    public void setExpirationDateLNGBR(long expirationDateLNGBR)
    {
        editor.putLong("expirationDateLNGBR", expirationDateLNGBR);
        editor.commit();
    }

    public long getExpirationDateLNGBR()
    {
        return preferences.getLong("expirationDateLNGBR", -1L);
    }

    public void setExpirationDateLNGDataService(long expirationDateLNGDataService)
    {
        editor.putLong("expirationDateLNGDataService", expirationDateLNGDataService);
        editor.commit();
    }

    public long getExpirationDateLNGDataService()
    {
        return preferences.getLong("expirationDateLNGDataService", -1L);
    }

    public void setExpirationDatePricingDataService(long expirationDatePricingDataService)
    {
        editor.putLong("expirationDatePricingDataService", expirationDatePricingDataService);
        editor.commit();
    }

    public long getExpirationDatePricingDataService()
    {
        return preferences.getLong("expirationDatePricingDataService", -1L);
    }

    public void setExpirationDateGasDemandService(long expirationDateGasDemandService)
    {
        editor.putLong("expirationDateGasDemandService", expirationDateGasDemandService);
        editor.commit();
    }

    public long getExpirationDateGasDemandService()
    {
        return preferences.getLong("expirationDateGasDemandService", -1L);
    }

    /**
     TITLE
     */
    public void setTitle(String title)
    {
        editor.putString("title", title);
        editor.commit();
    }

    public String getTitle()
    {
        return preferences.getString("title", "");
    }

    /**
     FIRST NAME
     */
    public void setFirstName(String firstName)
    {
        editor.putString("firstName", firstName);
        editor.commit();
    }

    public String getFirstName()
    {
        return preferences.getString("firstName", "");
    }

    /**
     LAST NAME
     */
    public void setLastName(String lastName)
    {
        editor.putString("lastName", lastName);
        editor.commit();
    }

    public String getLastName()
    {
        return preferences.getString("lastName", "");
    }

    /**
     EMAIL
     */
    public void setEmail(String email)
    {
        editor.putString("email", email);
        editor.commit();
    }

    public String getEmail()
    {
        return preferences.getString("email", "");
    }

    /**
     TEXT SCALE FACTOR
     */
    public boolean isScaleFactorMinimum()
    {
        // Exact equality is enough because values written through setTextScaleFactor are clamped
        // to the bounds, so a stored 12 reads as the minimum.
        return (getTextScaleFactor() == TEXT_SCALE_FACTOR_MIN) ? true : false;
    }

    public boolean isScaleFactorMaximum()
    {
        return (getTextScaleFactor() == TEXT_SCALE_FACTOR_MAX) ? true : false;
    }

    public void setTextScaleFactor(int textScaleFactor)
    {
        int textScaleFactorNew = textScaleFactor;
        // Clamping trace: 25 is stored as 20, 8 as 12, and 16 unchanged.
        if(textScaleFactor < TEXT_SCALE_FACTOR_MIN)
            textScaleFactorNew = TEXT_SCALE_FACTOR_MIN;
        if(textScaleFactor > TEXT_SCALE_FACTOR_MAX)
            textScaleFactorNew = TEXT_SCALE_FACTOR_MAX;

        editor.putInt("textScaleFactor", textScaleFactorNew);
        editor.commit();
    }

    public int getTextScaleFactor()
    {
        return preferences.getInt("textScaleFactor", TEXT_SCALE_FACTOR_DEFAULT);
    }

    /**
     FIRST INITIALIZATION
     */
    public void setFirstInitialisationCompleted(boolean firstInitialisationCompleted)
    {
        // Not reset by initializeSettings, so it survives a settings reset.
        editor.putBoolean("firstInitialisationCompleted", firstInitialisationCompleted);
        editor.commit();
    }

    public boolean getFirstInitialisationCompleted()
    {
        return preferences.getBoolean("firstInitialisationCompleted", false);
    }

    /**
     LATEST ARTICLE ID
     */
    public void setLatestArticleID(int latestArticleID)
    {
        editor.putInt("latestArticleID", latestArticleID);
        editor.commit();
    }

    public int getLatestArticleID()
    {
        // Returns -1 until an id has been stored; like the flag above, initializeSettings leaves
        // it alone.
        return preferences.getInt("latestArticleID", -1);
    }

    /**
     FAVOURITE OFFLINE QUEUE
     */
    public void setFavouriteOfflineQueue(List<FavouriteOfflineInformation> favouriteOfflineQueue)
    {
        Gson gson = new Gson();
        // Gson turns the list into a JSON array string, which getFavouriteOfflineQueue reads back
        // with the matching TypeToken.
        String favouriteOfflineQueueString = gson.toJson(favouriteOfflineQueue);
        editor.putString("favouriteOfflineQueue", favouriteOfflineQueueString);
        editor.commit();
    }

    public List<FavouriteOfflineInformation> getFavouriteOfflineQueue()
    {
        List<FavouriteOfflineInformation> favouriteOfflineQueue;
        String favouriteOfflineQueueString = preferences.getString("favouriteOfflineQueue", "");
        // An unset or reset key gives a new empty ArrayList, so callers can add to the result
        // directly.
        if(favouriteOfflineQueueString.equals(""))
            favouriteOfflineQueue = new ArrayList<FavouriteOfflineInformation>();
        else
        {
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // FavouriteOfflineInformation objects rather than generic maps.
            Type type = new TypeToken<List<FavouriteOfflineInformation>>(){}.getType();
            Gson gson = new Gson();
            favouriteOfflineQueue = gson.fromJson(favouriteOfflineQueueString, type);
        }
        return favouriteOfflineQueue;
    }

    /**
     MY FILTERS
     */
    public void setMyFilters(List<Page> myFilters)
    {
        Gson gson = new Gson();
        String myFiltersString = gson.toJson(myFilters);
        editor.putString("myFilters", myFiltersString);
        editor.commit();
    }

    public List<Page> getMyFilters()
    {
        List<Page> myFilters;
        // Before initializeSettings runs, the key is absent, so an empty list comes back instead
        // of the default filters.
        String myFiltersString = preferences.getString("myFilters", "");
        if(myFiltersString.equals(""))
            myFilters = new ArrayList<Page>();
        else
        {
            Type type = new TypeToken<List<Page>>(){}.getType();
            Gson gson = new Gson();
            myFilters = gson.fromJson(myFiltersString, type);
        }
        return myFilters;
    }

    /**
     SEARCH KEYWORDS
     */
    public void setSearchKeywords(Set<String> searchKeywords)
    {
        editor.putStringSet("searchKeywords", searchKeywords);
        editor.commit();
    }

    public Set<String> getSearchKeywords()
    {
        // Android documents that the set returned by getStringSet must not be modified, so callers
        // copy it before changing it.
        return preferences.getStringSet("searchKeywords", new HashSet<String>());
    }

    /**
     SEARCH DATE FROM
     */
    public void setSearchDateFrom(long searchDateFrom)
    {
        editor.putLong("searchDateFrom", searchDateFrom);
        editor.commit();
    }

    public long getSearchDateFrom()
    {
        return preferences.getLong("searchDateFrom", -1L);
    }

    /**
     SEARCH DATE TO
     */
    public void setSearchDateTo(long searchDateTo)
    {
        editor.putLong("searchDateTo", searchDateTo);
        editor.commit();
    }

    public long getSearchDateTo()
    {
        return preferences.getLong("searchDateTo", -1L);
    }

    /**
     SEARCH END PAGE
     */
    public void setSearchEndPage(int searchEndPage)
    {
        editor.putInt("searchEndPage", searchEndPage);
        editor.commit();
    }

    /**
     * The value is stored as an int and widened to long on return.
     */
    public long getSearchEndPage()
    {
        return preferences.getInt("searchEndPage", -1);
    }

    /**
     SEARCH FILTERS
     */
    public void setSearchFilters(List<Page> searchFilters)
    {
        // Null becomes an empty list, stored as [] and read back as an empty list, just like an
        // unset key.
        if(searchFilters == null)
            searchFilters = new ArrayList<Page>();
        Gson gson = new Gson();
        String searchFiltersString = gson.toJson(searchFilters);
        editor.putString("searchFilters", searchFiltersString);
        editor.commit();
    }

    public List<Page> getSearchFilters()
    {
        List<Page> searchFilters;
        String searchFiltersString = preferences.getString("searchFilters", "");
        // The same empty-string convention as the other list getters applies, and
        // initializeSettings writes the empty string here.
        if(searchFiltersString.equals(""))
            searchFilters = new ArrayList<Page>();
        else
        {
            Type type = new TypeToken<List<Page>>(){}.getType();
            Gson gson = new Gson();
            searchFilters = gson.fromJson(searchFiltersString, type);
        }
        return searchFilters;
    }

    /**
     SEARCH TIMESTAMP
     */
    public void setSearchTimestamp(long searchTimestamp)
    {
        editor.putLong("searchTimestamp", searchTimestamp);
        editor.commit();
    }

    public long getSearchTimestamp()
    {
        return preferences.getLong("searchTimestamp", -1L);
    }

    /**
     DEBUG
     */
    public void logAll()
    {
        // Prints each setting to standard output, name and email included. Token and password are
        // never read here and print as <hidden>. idUser and badge are not printed.
        System.out.println("SettingsManager - logged = " + getLogged());

        System.out.println("SettingsManager - userName = " + getUserName());
        System.out.println("SettingsManager - token = " + "<hidden>");
        System.out.println("SettingsManager - password = " + "<hidden>");

        System.out.println("SettingsManager - expirationDateGMT = " + getExpirationDateGMT());
        System.out.println("SettingsManager - expirationDateGM = " + getExpirationDateGM());
        System.out.println("SettingsManager - expirationDateLNGBR = " + getExpirationDateLNGBR());
        System.out.println("SettingsManager - expirationDateLNGDataService = " + getExpirationDateLNGDataService());
        System.out.println("SettingsManager - expirationDatePricingDataService = " + getExpirationDatePricingDataService());
        System.out.println("SettingsManager - expirationDateGasDemandService = " + getExpirationDateGasDemandService());

        System.out.println("SettingsManager - title = " + getTitle());
        System.out.println("SettingsManager - firstName = " + getFirstName());
        System.out.println("SettingsManager - lastName = " + getLastName());
        System.out.println("SettingsManager - email = " + getEmail());

        System.out.println("SettingsManager - textScaleFactor = " + getTextScaleFactor());
        System.out.println("SettingsManager - firstInitialisationCompleted = " + getFirstInitialisationCompleted());
        System.out.println("SettingsManager - latestArticleID = " + getLatestArticleID());

        System.out.println("SettingsManager - favouriteOfflineQueue = " + getFavouriteOfflineQueue());

        System.out.println("SettingsManager - searchKeywords = " + getSearchKeywords());
        System.out.println("SettingsManager - searchDateFrom = " + getSearchDateFrom());
        System.out.println("SettingsManager - searchDateTo = " + getSearchDateTo());
        System.out.println("SettingsManager - searchFilters = " + getSearchFilters());
        System.out.println("SettingsManager - searchTimestamp = " + getSearchTimestamp());
    }

}
