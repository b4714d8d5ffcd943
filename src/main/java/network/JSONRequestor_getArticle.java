/*
 * Requests one article by id, stores it through ArticlesDataSource and reports its id back.
 * httpPost records whether the article goes into the history, builds the body with getRequest and
 * starts an AsyncHttpPost, failing at once if the body is null or execute throws. The reply
 * reaches httpResult and is handled on a new thread by treatResult. treatResult posts the outcome
 * to BaseActivity's UI thread, where the listener is read.
 */
package network;

import background.ApplicationContext;
import background.SettingsManager;

import database.data.Article;
import database.datasources.ArticlesDataSource;

import java.util.ArrayList;
import java.util.List;

import network.internet.requests.AsyncHttpPost;

import org.json.JSONException;
import org.json.JSONObject;

import ui.Activities.BaseActivity;

// GET INFORMATIONS ON ONE ARTICLE
//request = get_article
//idArticle

public class JSONRequestor_getArticle implements AsyncHttpPost.HttpResponseInterface
{
    public static interface JSONListener_getArticle
    {
        public void             getArticleFailed();
        public void             getArticleSucceed(int id);
        public void             sessionExpired();
    }

    /**
     * Set by each httpPost and read when the reply is stored, so overlapping requests on one
     * instance share the last value.
     */
    boolean addToHistory = false;
    JSONListener_getArticle  JSONGetArticleListener = null;

    public JSONRequestor_getArticle()
    {
        super();
    }

    public void     httpPost(Integer idArticle, boolean addToHistory)
    {
        this.addToHistory = addToHistory;
        AsyncHttpPost asyncHttpPost = new AsyncHttpPost(this, null, ApplicationContext.getContext());


        List<String> params = new ArrayList<String>();
        params.add(SettingsManager.webService);
        JSONObject  request = getRequest(idArticle);
        if (request == null)
        {
            // Called directly on the caller's thread, not posted like the callbacks in
            // treatResult.
            if (JSONGetArticleListener != null)
                JSONGetArticleListener.getArticleFailed();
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
                if (JSONGetArticleListener != null)
                    JSONGetArticleListener.getArticleFailed();
            }
        }
    }

    public void     httpResult(final String result)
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

    private void    treatResult(String result)
    {
        JSONObject  jsonObject;

        try
        {
            // An unparsable reply reports getArticleFailed.
            jsonObject = new JSONObject(result);
        }
        catch (JSONException e)
        {
            BaseActivity.getInstance().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if (JSONGetArticleListener != null)
                        JSONGetArticleListener.getArticleFailed();
                }
            });
            return;
        }

        //First; check for the session expired token
        String tokenValue;
        tokenValue = jsonObject.optString("errorToken");
        // An expired session is checked before the article is looked at.
        if (tokenValue != null && !tokenValue.isEmpty())
        {
            BaseActivity.getInstance().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if (JSONGetArticleListener != null)
                        JSONGetArticleListener.sessionExpired();
                }
            });
        }
        else
        {
            // optJSONObject gives null when "article" is missing or is not an object. That null is
            // still handed to getArticleFromJSON, and a null result from it is reported as a
            // failure.
            JSONObject jsonArticle = jsonObject.optJSONObject("article");

            // This runs on the worker thread, so the database work stays off the UI thread. The
            // data source is closed before either callback is posted.
            ArticlesDataSource articleManager = new ArticlesDataSource();
            articleManager.open();
            // Declared final so the UI-thread runnable below can read its id.
            final Article article = articleManager.getArticleFromJSON(jsonArticle, null, false, addToHistory);
            articleManager.close();
            if (article == null)
            {
                BaseActivity.getInstance().runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (JSONGetArticleListener != null)
                            JSONGetArticleListener.getArticleFailed();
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
                        // The id reported comes from the stored Article, not from the request.
                        if (JSONGetArticleListener != null)
                            JSONGetArticleListener.getArticleSucceed(article.getIdArticle());
                    }
                });
            }
        }
    }

    public void setJSONGetArticleListener(JSONListener_getArticle listener)
    {
        this.JSONGetArticleListener = listener;
    }

    /**
     * Builds the body from the request name, idArticle, the article type and the shared fields.
     * Returns null if a put throws.
     */
    private JSONObject       getRequest(Integer idArticle)
    {
        JSONObject  jsonObject = new JSONObject();
        try
        {
            jsonObject.put("request", "get_article");
            jsonObject.put("idArticle", idArticle);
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
