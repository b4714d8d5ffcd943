/*
 * Fetches information on every issue for the current article type and passes each one to
 * IssuesDataSource. httpPost builds the body with getRequest and starts an AsyncHttpPost,
 * reporting failure at once if the body is null or execute throws. The reply reaches httpResult
 * and is processed on a new thread by treatResult. treatResult walks the numbered issues and then
 * posts the outcome to BaseActivity's UI thread.
 */
package network;

import background.ApplicationContext;
import background.SettingsManager;

import database.data.Issue;
import database.datasources.IssuesDataSource;

import java.util.ArrayList;
import java.util.List;

import network.internet.requests.AsyncHttpPost;

import org.json.JSONException;
import org.json.JSONObject;

import ui.Activities.BaseActivity;

public class JSONRequestor_getAllIssuesInformation implements AsyncHttpPost.HttpResponseInterface
{
    public static interface JSONListener_getAllIssuesInformation
    {
        public void             getAllIssuesInformationFailed();
        public void             getAllIssuesInformationSucceed();
        public void             sessionExpired();
    }

    /**
     * Read both on the caller's thread in httpPost and on the UI thread after a reply.
     */
    JSONListener_getAllIssuesInformation  listener = null;

    public          JSONRequestor_getAllIssuesInformation()
    {
        super();
    }

    public void     httpPost()
    {
        AsyncHttpPost asyncHttpPost = new AsyncHttpPost(this, null, ApplicationContext.getContext());

        List<String> params = new ArrayList<String>();
        params.add(SettingsManager.webService);
        JSONObject  request = getRequest();
        if (request == null)
        {
            // Failures found in httpPost call the listener directly on the calling thread, unlike
            // those posted from treatResult.
            if (listener != null)
                listener.getAllIssuesInformationFailed();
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
                    listener.getAllIssuesInformationFailed();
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

    public void  setListener(JSONListener_getAllIssuesInformation listener)
    {
        this.listener = listener;
    }

    private void    treatResult(String result)
    {
        System.out.println("REceived = " + result);
        JSONObject  jsonObject;
        JSONObject  issues;

        try
        {
            jsonObject = new JSONObject(result);
            // An expired session is reported as such, before the issues are looked for.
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
            // getJSONObject throws when "issues" is missing or is not an object. The catch below
            // reports that as a failure, the same as unparsable text.
            issues = jsonObject.getJSONObject("issues");
        }
        catch (JSONException e)
        {
            BaseActivity.getInstance().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if (listener != null)
                        listener.getAllIssuesInformationFailed();
                }
            });
            return;
        }


        IssuesDataSource issueManager = new IssuesDataSource();
        // Opened for the whole loop and closed before the success callback is posted.
        issueManager.open();


        Issue           issue;
        int             counter = 1;
        JSONObject      jsonIssue;

        // Issues are keyed "1", "2", "3" and so on, and are read until the first missing key. With
        // keys "1", "2" and "4", only the first two are processed.
        while ((jsonIssue = issues.optJSONObject(Integer.toString(counter))) != null)
        {
            System.out.println("JSONISSUE = " + jsonIssue);
            // A null result is only left out of the log line; the loop still moves on to the next
            // key.
            issue = issueManager.getIssueFromJSON(jsonIssue);
            if (issue != null)
            {
                System.out.println("Added Issue " + issue.getTitle());
            }
            counter++;
        }
        // After the loop, counter is one past the last key found; this brings it back to the
        // number of entries read, for example 3 after reading "1" to "3".
        counter--;

        issueManager.close();

        // Success is reported whenever issues was an object, even if it held no numbered entries.
        BaseActivity.getInstance().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (listener != null)
                    listener.getAllIssuesInformationSucceed();
            }
        });
    }

    /**
     * Builds the body from the request name, the article type and the shared fields. Returns null
     * if a put throws, which httpPost reports as a failure.
     */
    private static JSONObject       getRequest()
    {
        JSONObject  jsonObject = new JSONObject();

        try
        {
            jsonObject.put("request", "get_all_issues_information");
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
