/*
 * Loads one page of a category or region article list by reusing the search request and reply
 * handling of JSONRequestor_search. httpPost remembers the page and the pull-to-refresh flag, and
 * turns the page type into a one-entry category or region filter. It then builds the body with
 * JSONRequestor_search.getRequest and starts an AsyncHttpPost. The reply goes through httpResult
 * to treatResult on a new thread, which stores the articles for that page and posts the result to
 * BaseActivity's UI thread.
 */
package network;

import background.ApplicationContext;
import background.SettingsManager;

import database.data.Page;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import network.internet.requests.AsyncHttpPost;

import org.json.JSONException;
import org.json.JSONObject;

import tools.Enumerators.PageType;

import ui.Activities.BaseActivity;

public class JSONRequestor_getFilteredList implements AsyncHttpPost.HttpResponseInterface
{
    public static interface JSONListener_getFilteredList
    {
        public void             getFilteredListFailed(boolean isPullToRefresh);
        public void             getFilteredListSucceed(int pageNumberCompleted, boolean isPullToRefresh);
        public void             sessionExpired();
    }

    JSONListener_getFilteredList listener = null;

    /**
     * Both come from the last httpPost and are passed back in every callback. A second httpPost
     * before the reply arrives overwrites them.
     */
    boolean isPullToRefresh = false;
    Page page = null;

    public                          JSONRequestor_getFilteredList()
    {
        super();
    }

    public boolean                httpPost(Page page, boolean isPullToRefresh)
    {
        this.page = page;
        this.isPullToRefresh = isPullToRefresh;
        AsyncHttpPost asyncHttpPost = new AsyncHttpPost(this, null, ApplicationContext.getContext());

        boolean succeeded = true;
        Set<String> categories = new HashSet<>();
        Set<String> regions = new HashSet<>();
        // A page of any other type sends both filters empty. For example, a PageTypeCategory page
        // named "Sport" gives categories {"Sport"} and regions {}.
        if (page.getPageType() == PageType.PageTypeCategory)
        {
            categories.add(page.getPageName());
        }
        else if (page.getPageType() == PageType.PageTypeRegion)
        {
            regions.add(page.getPageName());
        }

        List<String> params = new ArrayList<String>();

        params.add(SettingsManager.webService);

        Set<String> keywords = new HashSet<String>();
        // An empty keyword set and -1L for both long arguments are passed as they stand, together
        // with the page's number.
        JSONObject  request = JSONRequestor_search.getRequest(keywords, -1L, -1L, categories, regions, page.getPageNumber());
        if (request == null)
        {
            if (listener != null)
                listener.getFilteredListFailed(isPullToRefresh);
            // Returns false whenever a failure callback was made here; true means only that the
            // request was started.
            succeeded = false;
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
                if (listener != null)
                    listener.getFilteredListFailed(isPullToRefresh);
                succeeded = false;
            }
        }

        return (succeeded);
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

    public void                     setListener(JSONListener_getFilteredList listener)
    {
        this.listener = listener;
    }

    private void                    treatResult(String result)
    {
        JSONObject  jsonObject;

        try
        {
            // An unparsable reply reports a failure with the stored pull-to-refresh flag.
            jsonObject = new JSONObject(result);
        }
        catch (JSONException e)
        {
            BaseActivity.getInstance().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if (listener != null)
                        listener.getFilteredListFailed(isPullToRefresh);
                }
            });
            return;
        }

        //First; check for the session expired token
        String tokenValue;
        tokenValue = jsonObject.optString("errorToken", "");
        // The fallback "" makes a missing key read as empty, and both tests check the same
        // emptiness. So any non-empty errorToken reports an expired session.
        if (tokenValue.isEmpty() == false && tokenValue.equals("") == false)
        {
            BaseActivity.getInstance().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if (listener != null)
                        listener.sessionExpired();
                }
            });
        }
        else
        {

            String endReachedStr = jsonObject.optString("endReached", "");
            boolean endReached = false;
            if (endReachedStr.isEmpty() == false && endReachedStr.equals("") == false)
            {
                endReached = true;
            }



            // optJSONObject gives null for a missing or non-object key; the result is passed on as
            // it is.
            JSONObject articles = jsonObject.optJSONObject("searchedArticles");
            // Articles are handed to JSONRequestor_search.treatArticles with the stored page
            // before the callback is posted. An empty page lies past the end of the list and is
            // reported as failed, so that the list stops asking for it.
            final boolean empty = JSONRequestor_search.treatArticles(articles, page) == 0;
            BaseActivity.getInstance().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // The listener is read when the runnable runs. The page number reported is
                    // that of the stored page, for example 3 after httpPost with page 3.
                    if (listener != null && empty)
                        listener.getFilteredListFailed(isPullToRefresh);
                    else if (listener != null)
                        listener.getFilteredListSucceed(page.getPageNumber(), isPullToRefresh);
                }
            });
        }
    }
}
