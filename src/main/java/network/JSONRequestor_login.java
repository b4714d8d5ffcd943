/*
 * Sends the email and password to the web service and, on a successful answer, copies the user's
 * account data into SettingsManager before reporting success. httpPost keeps the password and
 * starts the asynchronous post; httpResult moves parsing to a new thread, where treatResult tells
 * a refusal, a success and an unreadable answer apart. On success it also clears the stored latest
 * pages, hands the favourite articles to JSONRequestor_getFavourites and reads the filters with
 * JSONRequestor_getMyFilters. All of this happens before the listener hears of it on the UI
 * thread.
 */
package network;

import background.ApplicationContext;
import background.SettingsManager;

import database.datasources.PagesDataSource;

import java.util.ArrayList;
import java.util.List;

import network.internet.requests.AsyncHttpPost;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tools.Enumerators.PageType;

import ui.Activities.BaseActivity;

/**
 * Logs the user in; on success stores the user, favourites and filters of the answer, then
 * reports on the UI thread.
 */
public class JSONRequestor_login implements AsyncHttpPost.HttpResponseInterface
{
    /**
     * loginFailed means the service refused the credentials; loginError means the post could not
     * start or the answer was unreadable.
     */
    public static interface JSONListener_login
    {
        public void             loginSucceed();
        public void             loginFailed();
        public void             loginError();
    }

    private JSONListener_login listener = null;

    /**
     * The password typed in the latest httpPost call, stored on success.
     */
    private String password;

    public              JSONRequestor_login()
    {
        super();
    }

    public void         httpPost(String email, String password)
    {
        // Kept here because the answer does not return it; a second call before the first answer
        // arrives replaces it.
        this.password = password;
        AsyncHttpPost asyncHttpPost = new AsyncHttpPost(this, null, ApplicationContext.getContext());

        List<String> params = new ArrayList<String>();
        params.add(SettingsManager.webService);
        // The list holds the service address first and the JSON body second, as in the other
        // requestors.
        params.add(login(email, password).toString());
        try
        {
            asyncHttpPost.execute(params);
        }
        catch (Exception e)
        {
            if (listener != null)
                listener.loginError();
        }
    }

    public void         httpResult(final String result)
    {
        // Parsing and the database work of a success run on a new thread; only the listener calls
        // go to the UI thread.
        Thread t = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                treatResult(result);
            }
        });

        t.start();
    }

    public void         setListener(JSONListener_login listener)
    {
        this.listener = listener;
    }

    private void        treatResult(String result)
    {
        JSONObject  jsonObject;

        try
        {
            jsonObject = new JSONObject(result);
        }
        catch (JSONException e)
        {
            // A body that is not a JSON object ends in loginError, not loginFailed.
            BaseActivity.getInstance().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if (listener != null)
                        listener.loginError();
                }
            });
            return;
        }

        // errorLogin is read before success, so a refusal takes precedence; an answer with
        // neither counts as unreadable.
        if (!jsonObject.optString("errorLogin", "").isEmpty())
        {
            BaseActivity.getInstance().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if (listener != null)
                        listener.loginFailed();
                }
            });
        }
        else if (!jsonObject.optString("success", "").isEmpty())
        {
            SettingsManager settings = SettingsManager.getInstance();
            // Missing fields fall back to -1 for the id and to an empty string for the texts, so
            // earlier values are overwritten rather than kept.
            settings.setIdUser(jsonObject.optInt("idUser", -1));
            settings.setToken(jsonObject.optString("token", ""));
            settings.setUserName(jsonObject.optString("userName", ""));
            settings.setPassword(password);
            settings.setEmail(jsonObject.optString("email", ""));
            settings.setTitle(jsonObject.optString("title", ""));
            settings.setFirstName(jsonObject.optString("firstName", ""));
            settings.setLastName(jsonObject.optString("lastName", ""));
            // The answer gives seconds; the settings keep milliseconds, and -1 for none.
            settings.setExpirationDateGMT(toMilliseconds(jsonObject.optLong("expirationDateGMT", -1)));
            settings.setExpirationDateGM(toMilliseconds(jsonObject.optLong("expirationDateGM", -1)));
            settings.setExpirationDateLNGBR(toMilliseconds(jsonObject.optLong("expirationDateLNGBR", -1)));
            settings.setExpirationDateLNGDataService(toMilliseconds(jsonObject.optLong("expirationDateLNGDataService", -1)));
            settings.setExpirationDatePricingDataService(toMilliseconds(jsonObject.optLong("expirationDatePricingDataService", -1)));
            settings.setExpirationDateGasDemandService(toMilliseconds(jsonObject.optLong("expirationDateGasDemandService", -1)));
            // Set before the listener is told, so the success callback already sees a logged-in
            // user.
            settings.setLogged(true);

            // The Latest pages hold the logged-out texts; dropping them makes the reloaded list
            // fetch them again. treatFavourite then removes the articles left without a page.
            PagesDataSource pageDatasource = new PagesDataSource();
            pageDatasource.open();
            pageDatasource.removeAllPages(PageType.PageTypeLatest, "latest");
            pageDatasource.close();

            JSONRequestor_getFavourites.treatFavourite(jsonObject.optJSONObject("favouriteArticles"));
            JSONArray myFilters = jsonObject.optJSONArray("myFilters");
            // An answer without myFilters leaves the stored filters as they were.
            if (myFilters != null)
                settings.setMyFilters(JSONRequestor_getMyFilters.myFiltersFromJSON(myFilters));

            BaseActivity.getInstance().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if (listener != null)
                        listener.loginSucceed();
                }
            });
        }
        else
        {
            BaseActivity.getInstance().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if (listener != null)
                        listener.loginError();
                }
            });
        }
    }

    private static long     toMilliseconds(long seconds)
    {
        // Zero and negative values, including the -1 default for a missing field, become -1. For
        // example, 3600 seconds become 3600000 milliseconds, multiplied as a long so that large
        // values do not overflow an int.
        return (seconds > 0) ? seconds * 1000L : -1L;
    }

    private JSONObject          login(String email, String password)
    {
        JSONObject  jsonObject = new JSONObject();
        try
        {
            // The password is sent as typed, alongside the article type JSONRequests reports and
            // the fields putBasicInformationsInJSONObject adds.
            jsonObject.put("request", "login");
            jsonObject.put("email", email);
            jsonObject.put("password", password);
            jsonObject.put("articleType", JSONRequests.getArticleType());
        }
        catch (JSONException e)
        {
            return null;
        }

        JSONRequests.putBasicInformationsInJSONObject(jsonObject);
        return jsonObject;
    }
}
