/*
 * Sends a favourite_operation request that adds and removes article ids in one call, and reports
 * the reply as success, failure or expired session. httpPost builds the body with
 * favouriteOperation, starts an AsyncHttpPost and returns whether starting it threw. The reply
 * comes back through httpResult and is parsed on a new thread in treatResult. The outcome is
 * posted to BaseActivity's UI thread, where the listener given to setListener is read.
 */
package network;

import background.ApplicationContext;
import background.SettingsManager;

import java.util.ArrayList;
import java.util.List;

import network.internet.requests.AsyncHttpPost;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ui.Activities.BaseActivity;

public class JSONRequestor_favouriteOpertion implements AsyncHttpPost.HttpResponseInterface
{
    public static interface     JSONListener_favouriteOperation
    {
        public void             favouriteOperationFailed();
        public void             favouriteOperationSucceeded();
        public void             sessionExpired();
    }

    /**
     * Read inside UI-thread runnables, so the value held when the callback runs is used, not the
     * one held when httpPost was called.
     */
    private JSONListener_favouriteOperation     JSONFavouriteOperationListener = null;



    public              JSONRequestor_favouriteOpertion()
    {
        super();
    }

    /**
     * Returns false only when execute throws; no listener callback is made in that case. A true
     * result says nothing about the server's answer, which arrives later through the listener.
     */
    public boolean          httpPost(List<Integer> idArticlesToAdd, List<Integer> idArticlesToRemove)
    {
        boolean     succeeded = true;
        AsyncHttpPost asyncHttpPost = new AsyncHttpPost(this, null, ApplicationContext.getContext());

        List<String> params = new ArrayList<String>();
        params.add(SettingsManager.webService);
        // Either list may be null or empty; the matching key is then left out of the body.
        params.add(favouriteOperation(idArticlesToAdd, idArticlesToRemove).toString());
        try
        {
            asyncHttpPost.execute(params);
        }
        catch (Exception e)
        {
            succeeded = false;
        }
        return succeeded;
    }

    public void         httpResult(final String result)
    {
        // Moves reply handling onto a new thread; only the callbacks go back to the UI thread.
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
            // An unparsable reply counts as a failure.
            jsonObject = new JSONObject(result);
        }
        catch (JSONException e)
        {
            BaseActivity.getInstance().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if (JSONFavouriteOperationListener != null)
                        JSONFavouriteOperationListener.favouriteOperationFailed();
                }
            });
            return;
        }

        // Prints the whole parsed reply to standard output.
        System.out.println("receive = " + jsonObject);

        // The fallback "" makes a missing key read as empty, so only a non-empty errorToken means
        // an expired session. This is checked before success.
        String sessionExpiredToken = jsonObject.optString("errorToken", "");
        if (!sessionExpiredToken.isEmpty())
        {
            BaseActivity.getInstance().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if (JSONFavouriteOperationListener != null)
                        JSONFavouriteOperationListener.sessionExpired();
                }
            });
        }
        else
        {
            String success = jsonObject.optString("success", "");
            // Any non-empty "success" value counts as success. Everything else fails, including an
            // object with neither key.
            if (!success.isEmpty())
            {
                BaseActivity.getInstance().runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (JSONFavouriteOperationListener != null)
                            JSONFavouriteOperationListener.favouriteOperationSucceeded();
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
                        if (JSONFavouriteOperationListener != null)
                            JSONFavouriteOperationListener.favouriteOperationFailed();
                    }
                });
            }
        }
    }

    public void         setListener(JSONListener_favouriteOperation listener)
    {
        JSONFavouriteOperationListener = listener;
    }



    /**
     * Builds the body from the request name, the article type from JSONRequests, optional
     * idArticlesToAdd and idArticlesToRemove arrays, and then the shared fields. Returns null if a
     * put throws.
     */
    private JSONObject  favouriteOperation(List<Integer> idArticlesToAdd, List<Integer> idArticlesToRemove)
    {
        JSONObject  jsonObject = new JSONObject();

        try
        {
            jsonObject.put("request", "favourite_operation");

            jsonObject.put("articleType", JSONRequests.getArticleType());

            if (idArticlesToAdd != null && idArticlesToAdd.size() > 0)
            {
                int i;
                JSONArray   jsonArrayAdd = new JSONArray();

                // Ids are copied in list order, so [4, 9] becomes the JSON array [4,9] at indexes
                // 0 and 1.
                for (i = 0;i < idArticlesToAdd.size();i++)
                {
                    jsonArrayAdd.put(i, idArticlesToAdd.get(i));
                }
                jsonObject.put("idArticlesToAdd", jsonArrayAdd);
            }


            if (idArticlesToRemove != null && idArticlesToRemove.size() > 0)
            {
                int i;
                JSONArray   jsonArrayRemove = new JSONArray();

                for (i = 0;i < idArticlesToRemove.size();i++)
                {
                    jsonArrayRemove.put(i, idArticlesToRemove.get(i));
                }
                jsonObject.put("idArticlesToRemove", jsonArrayRemove);
            }
        }
        catch (JSONException e)
        {
            return null;
        }
        // Added last, on top of the request-specific keys.
        JSONRequests.putBasicInformationsInJSONObject(jsonObject);
        return jsonObject;
    }
}
