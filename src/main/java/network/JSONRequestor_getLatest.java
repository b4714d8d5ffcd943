package network;

import background.ApplicationContext;
import background.SettingsManager;

import database.data.Page;

import java.util.ArrayList;
import java.util.List;

import network.internet.requests.AsyncHttpPost;

import org.json.JSONException;
import org.json.JSONObject;

import tools.Enumerators.PageType;

import ui.Activities.BaseActivity;

/**
 * Loads one page of the latest articles of the app's article type, stores it as the "latest"
 * page of that number, and reports on the UI thread.
 */
public class JSONRequestor_getLatest implements AsyncHttpPost.HttpResponseInterface
{
    public static interface JSONListener_getLatest
    {
        /**
         * pageNumber is the number given to httpPost; isPullToRefresh is echoed back unchanged.
         */
        public void             getLatestPageSucceed(int pageNumber, boolean isPullToRefresh);
        public void             getLatestPageFailed(boolean isPullToRefresh);
        public void             sessionExpired();
    }

    JSONListener_getLatest delegate = null;

    /**
     * pageNumber and isPullToRefresh come from the latest httpPost call and are read again by
     * treatResult; overlapping calls on one instance share them.
     */
    int pageNumber = 0;
    boolean isPullToRefresh = false;

    public                          JSONRequestor_getLatest()
    {
        super();
    }

    public void                     httpPost(int latestArticleId, int pageNumber, boolean isPullToRefresh)
    {
        this.pageNumber = pageNumber;
        this.isPullToRefresh = isPullToRefresh;
        AsyncHttpPost asyncHttpPost = new AsyncHttpPost(this, null, ApplicationContext.getContext());

        List<String> params = new ArrayList<String>();
        params.add(SettingsManager.webService);
        JSONObject  request = getRequest(latestArticleId, pageNumber);
        if (request == null)
        {
            if (delegate != null)
                delegate.getLatestPageFailed(isPullToRefresh);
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
                if (delegate != null)
                    delegate.getLatestPageFailed(isPullToRefresh);
            }
        }
    }

    public void                     httpResult(final String result)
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

    public void                     setDelegate(JSONListener_getLatest delegate)
    {
        this.delegate = delegate;
    }

    private void                    treatResult(String result)
    {
        JSONObject  jsonObject;

        try
        {
            jsonObject = new JSONObject(result);
        }
        catch (JSONException e)
        {
            BaseActivity.getInstance().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if (delegate != null)
                        delegate.getLatestPageFailed(isPullToRefresh);
                }
            });
            return;
        }

        //First; check for the session expired token
        String tokenValue = jsonObject.optString("errorToken", "");
        if (!tokenValue.isEmpty())
        {
            BaseActivity.getInstance().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if (delegate != null)
                        delegate.sessionExpired();
                }
            });
        }
        else
        {
            // Runs even when latestArticles is absent; the stored page is then emptied. An empty
            // page lies past the end of the list and is reported as failed, so that the list
            // stops asking for it.
            JSONObject articles = jsonObject.optJSONObject("latestArticles");
            final boolean empty = JSONRequestor_search.treatArticles(articles, new Page(PageType.PageTypeLatest, "latest", pageNumber)) == 0;
            BaseActivity.getInstance().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if (delegate != null && empty)
                        delegate.getLatestPageFailed(isPullToRefresh);
                    else if (delegate != null)
                        delegate.getLatestPageSucceed(pageNumber, isPullToRefresh);
                }
            });
        }
    }

    private static JSONObject       getRequest(int latestArticleId, int pageNumber)
    {
        JSONObject  jsonObject = new JSONObject();
        try
        {
            jsonObject.put("request", "get_latest_articles");
            jsonObject.put("articleType", JSONRequests.getArticleType());
            jsonObject.put("latestArticleId", latestArticleId);
            jsonObject.put("pageNumber", pageNumber);
        }
        catch (JSONException e)
        {
            return null;
        }

        JSONRequests.putBasicInformationsInJSONObject(jsonObject);
        return jsonObject;
    }
}
