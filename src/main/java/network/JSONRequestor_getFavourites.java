/*
 * Downloads the user's favourite articles and replaces the locally stored favourites with them.
 * httpPost builds the body with getRequest and starts an AsyncHttpPost, failing at once if the
 * body is null or execute throws. httpResult hands the reply to treatResult on a new thread, which
 * checks for an expired session. Otherwise it passes the favouriteArticles object to
 * treatFavourite and posts favouritesUpdated to BaseActivity's UI thread. treatFavourite is public
 * and static, so it can be called without a request.
 */
package network;

import background.ApplicationContext;
import background.SettingsManager;

import database.datasources.ArticlesDataSource;

import java.util.ArrayList;
import java.util.List;

import network.internet.requests.AsyncHttpPost;

import org.json.JSONException;
import org.json.JSONObject;

import ui.Activities.BaseActivity;

public class JSONRequestor_getFavourites implements AsyncHttpPost.HttpResponseInterface
{
    public static interface JSONListener_getFavourites
    {
        public void             getFavouritesFailed();
        public void             favouritesUpdated();
        public void             sessionExpired();
    }

    private JSONListener_getFavourites JSONGetFavouritesListener = null;


    public              JSONRequestor_getFavourites()
    {
        super();
    }

    public void         httpPost()
    {
        AsyncHttpPost asyncHttpPost = new AsyncHttpPost(this, null, ApplicationContext.getContext());

        List<String> params = new ArrayList<String>();
        params.add(SettingsManager.webService);
        JSONObject  request = getRequest();
        if (request == null)
        {
            // Reported on the caller's thread, not posted to the UI thread.
            if (JSONGetFavouritesListener != null)
                JSONGetFavouritesListener.getFavouritesFailed();
        }
        else
        {
            params.add(request.toString());
            try
            {
                asyncHttpPost.execute(params);
            }
            catch (Exception e)
            {
                if (JSONGetFavouritesListener != null)
                    JSONGetFavouritesListener.getFavouritesFailed();
            }
        }
    }

    public void         httpResult(final String result)
    {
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

    private void        treatResult(String result)
    {
        JSONObject jsonObject;

        try
        {
            // An unparsable reply reports getFavouritesFailed, and the stored favourites are left
            // untouched.
            jsonObject = new JSONObject(result);
        }
        catch (JSONException e)
        {
            BaseActivity.getInstance().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if (JSONGetFavouritesListener != null)
                        JSONGetFavouritesListener.getFavouritesFailed();
                }
            });
            return;
        }

        //First; check for the session expired token
        String tokenValue;
        tokenValue = jsonObject.optString("errorToken");
        if (tokenValue != null && !tokenValue.isEmpty())
        {
            BaseActivity.getInstance().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if (JSONGetFavouritesListener != null)
                        JSONGetFavouritesListener.sessionExpired();
                }
            });
        }
        else
        {
            // A missing or non-object favouriteArticles gives null. treatFavourite treats that as
            // having no favourites, so the local ones are still cleared and favouritesUpdated is
            // still posted.
            JSONObject articles = jsonObject.optJSONObject("favouriteArticles");
            treatFavourite(articles);
            BaseActivity.getInstance().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if (JSONGetFavouritesListener != null)
                        JSONGetFavouritesListener.favouritesUpdated();
                }
            });
        }
    }

    /**
     * Clears all stored favourites first, then stores each received article and returns how many
     * were read. Returns 0 when articles is null or carries a non-empty noFavourite value.
     * removeLonelyArticles and close run on both paths.
     */
    public static int       treatFavourite(JSONObject articles)
    {
        ArticlesDataSource  articleManager = new ArticlesDataSource();
        articleManager.open();

        articleManager.removeAllFavourites();
        if (articles != null && articles.optString("noFavourite").isEmpty()) //the server did not flag the user as having no favourites
        {
            int nbOfItemReceived = 0;
            JSONObject jsonArticle;

            // Articles are keyed "1", "2" and so on, and are read until the first gap, so keys
            // "1", "2" and "5" give a count of 2.
            while ((jsonArticle = articles.optJSONObject(Integer.toString(nbOfItemReceived + 1))) != null)
            {
                // The returned Article is not used; only storing it matters here.
                articleManager.getArticleFromJSON(jsonArticle, null, true, false);
                nbOfItemReceived++;
            }
            // Runs after every favourite has been stored again, so the articles just received are
            // present when it runs.
            articleManager.removeLonelyArticles();
            articleManager.close();
            System.out.println("NB OF FAVOURITE ARTICLE RECEIVED = " + nbOfItemReceived);
            return (nbOfItemReceived);
        }
        else
        {
            System.out.println("User has no favourites.. " + articles);
        }

        articleManager.removeLonelyArticles();
        articleManager.close();
        return (0);
    }

    public void     setJSONGetFavouritesListener(JSONListener_getFavourites listener)
    {
        this.JSONGetFavouritesListener = listener;
    }

    /**
     * Builds the body from the request name, the article type and the shared fields. Returns null
     * if a put throws.
     */
    private static JSONObject        getRequest()
    {
        JSONObject  jsonObject = new JSONObject();
        try
        {
            jsonObject.put("request", "get_favourites");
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
