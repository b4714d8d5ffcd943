/*
 * Sends one HTTP POST on a background thread and hands the response body to a callback on the UI
 * thread. The caller passes a list whose element 0 is the URL and element 1 the raw request body.
 * doInBackground posts it with ten-second connect and read timeouts and returns the body text, or
 * an empty string if anything throws. onPostExecute trims any text before the first "{" and passes
 * the result to the HttpResponseInterface given at construction.
 */
package network.internet.requests;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class AsyncHttpPost extends AsyncTask<List<String>, Void, String> {

    /**
     * Receives the post's outcome on the UI thread; an empty string means the request failed or
     * the server sent an empty body.
     */
    public interface HttpResponseInterface {
        public void httpResult(String resultString);
    }

    private HttpResponseInterface httpResponseImpl;

    public AsyncHttpPost(HttpResponseInterface impl, ProgressDialog progressDialog,
                         Context context) {
        this.httpResponseImpl = impl;
    }

    @Override
    protected String doInBackground(List<String>... req) {

        // Only the first list passed to execute is read, and a list with fewer than two elements
        // throws before the try block is reached.
        String url = req[0].get(0);
        String postValue = req[0].get(1);
        // Stays empty when any step below throws, so failures reach the callback as "" rather than
        // null.
        String responseString = "";
        DefaultHttpClient httpclient = null;

        try {
            HttpPost request = new HttpPost(url);
            StringEntity se = new StringEntity(postValue);

            request.setEntity(se);

            HttpParams httpParameters = new BasicHttpParams();
            // Both timeouts are in milliseconds, so a stalled connect or a stalled read each give
            // up after ten seconds.
            int timeoutConnection = 10 * 1000;
            int timeoutSocket = 10 * 1000;
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
            httpclient = new DefaultHttpClient(httpParameters);
            HttpResponse response = httpclient.execute(request);
            responseString = EntityUtils.toString(response.getEntity());
        } catch (Exception e) {
            Log.w("log_tag", "Error in http connection" + e.toString());
        } finally {
            // Each post builds its own client, so its connections are closed once it is done.
            if (httpclient != null)
                httpclient.getConnectionManager().shutdown();
        }

        return responseString;
    }


    @Override
    protected void onPostExecute(final String result) {
        String finalResult = result;

        if (finalResult != null & finalResult.length() > 0) {

            // Drops any prefix before the first "{", so "ok{\"a\":1}" becomes "{\"a\":1}"; a body
            // containing no "{" is passed on unchanged.
            if ((!finalResult.startsWith("{"))) {
                int pos = finalResult.indexOf("{");
                if (pos != -1) {
                    finalResult = finalResult.substring(pos);
                }
            }
        }
        httpResponseImpl.httpResult(finalResult);
        this.cancel(true);
    }
}
