/*
 * Asks the web service for the user's filters, parses the answer on a new thread, and hands the
 * outcome to the listener on the UI thread. httpPost builds the request and starts the
 * asynchronous post; httpResult receives the answer text and passes it to treatResult. treatResult
 * checks in turn for an unreadable answer, an expired session and a missing filter list, then
 * compares the filters with those in SettingsManager and stores them only when they differ.
 * myFiltersFromJSON is also used to read the filters that come with a login answer.
 */
package network;

import background.ApplicationContext;
import background.SettingsManager;

import database.data.Page;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import network.internet.requests.AsyncHttpPost;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ui.Activities.BaseActivity;

/**
 * Fetches the user's filters, stores them when they differ from the stored ones, and reports on
 * the UI thread whether they did.
 */
public class JSONRequestor_getMyFilters implements AsyncHttpPost.HttpResponseInterface
{
    /**
     * treatResult ends each answer with exactly one of these calls; failures found inside httpPost
     * are reported on the calling thread instead of the UI thread.
     */
    public static interface JSONListener_getMyFilters
    {
        public void             getMyFiltersSucceed(boolean changeHappened);
        public void             getMyFiltersFailed();
        public void             sessionExpired();
    }

    /**
     * While null, every outcome is dropped silently.
     */
    private JSONListener_getMyFilters listener = null;

    public              JSONRequestor_getMyFilters()
    {
        super();
    }

    public void         httpPost()
    {
        AsyncHttpPost asyncHttpPost = new AsyncHttpPost(this, null, ApplicationContext.getContext());

        List<String> params = new ArrayList<String>();
        params.add(SettingsManager.webService);
        JSONObject  request = getRequest();
        // getRequest gives null only if the JSON cannot be built; the post is then never sent.
        if (request == null)
        {
            if (listener != null)
                listener.getMyFiltersFailed();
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
                    listener.getMyFiltersFailed();
            }
        }
    }

    public void         httpResult(final String result)
    {
        // Parsing and storing run on a fresh thread, so httpResult returns at once; each outcome
        // is posted back through the activity from BaseActivity.getInstance.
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

    public void         setListener(JSONListener_getMyFilters listener)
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
            BaseActivity.getInstance().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if (listener != null)
                        listener.getMyFiltersFailed();
                }
            });
            return;
        }

        //First; check for the session expired token
        if (!jsonObject.optString("errorToken", "").isEmpty())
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
            return;
        }

        JSONArray array = jsonObject.optJSONArray("myFilters");
        // noFilters "true" stands for an empty list; an answer with neither key is a failure.
        if (array == null && jsonObject.optString("noFilters", "").isEmpty())
        {
            BaseActivity.getInstance().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if (listener != null)
                        listener.getMyFiltersFailed();
                }
            });
            return;
        }

        // Filters are the same when they have the same types and names in the same order.
        List<Page> myFilters = (array != null) ? myFiltersFromJSON(array) : new ArrayList<Page>();
        List<Page> storedFilters = SettingsManager.getInstance().getMyFilters();
        // A difference in count decides alone and skips the loop. For example, stored [A, B]
        // against an answer [B, A] has equal counts, the first pair differs in name, and so the
        // list is replaced.
        boolean changeHappened = (myFilters.size() != storedFilters.size());
        for (int i = 0; !changeHappened && i < myFilters.size(); i++)
        {
            changeHappened = (myFilters.get(i).getPageType() != storedFilters.get(i).getPageType())
                    || !myFilters.get(i).getPageName().equals(storedFilters.get(i).getPageName());
        }
        // When nothing changed the stored list is left as it is, so a noFilters answer with no
        // stored filters writes nothing.
        if (changeHappened)
            SettingsManager.getInstance().setMyFilters(myFilters);

        final boolean changed = changeHappened;
        BaseActivity.getInstance().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (listener != null)
                    listener.getMyFiltersSucceed(changed);
            }
        });
    }

    /**
     * Reads the filter items ({"name", "type", "position"}) in position order, equal positions
     * keeping their order in the array; items Page.pageFromJSON cannot read are left out.
     */
    public static List<Page>    myFiltersFromJSON(JSONArray array)
    {
        // Entries that are not objects are skipped before sorting.
        List<JSONObject> items = new ArrayList<JSONObject>();
        for (int i = 0; i < array.length(); i++)
        {
            if (array.optJSONObject(i) != null)
                items.add(array.optJSONObject(i));
        }
        Collections.sort(items, new Comparator<JSONObject>()
        {
            @Override
            public int compare(JSONObject first, JSONObject second)
            {
                // An item without a position counts as 0, so it comes before items placed at 1 or
                // more; positions 2, 0, 1 come out as 0, 1, 2.
                return Integer.compare(first.optInt("position"), second.optInt("position"));
            }
        });

        List<Page> myFilters = new ArrayList<Page>();
        for (JSONObject item : items)
        {
            Page page = Page.pageFromJSON(item);
            if (page != null)
                myFilters.add(page);
        }
        return myFilters;
    }

    private static JSONObject   getRequest()
    {
        JSONObject  jsonObject = new JSONObject();
        try
        {
            // Besides the request name, the body holds only the fields JSONRequests adds.
            jsonObject.put("request", "get_myFilters");
        }
        catch (JSONException e)
        {
            return null;
        }

        JSONRequests.putBasicInformationsInJSONObject(jsonObject);
        return jsonObject;
    }
}
