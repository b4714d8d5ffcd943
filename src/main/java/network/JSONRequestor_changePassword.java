/*
 * Sends a change-password request to the web service and turns the JSON reply into one of four
 * listener callbacks. httpPost stores the new password, builds the request body with
 * changePassword, and hands the service address and that body to an AsyncHttpPost. The reply
 * arrives in httpResult, which parses it on a fresh thread in treatResult. Each outcome is posted
 * to the UI thread of BaseActivity's current instance, and the listener is read there, so the
 * value set by setListener at that moment is the one called.
 */
package network;

import background.ApplicationContext;
import background.SettingsManager;

import java.util.ArrayList;
import java.util.List;

import network.internet.requests.AsyncHttpPost;

import org.json.JSONException;
import org.json.JSONObject;

import ui.Activities.BaseActivity;

public class JSONRequestor_changePassword implements AsyncHttpPost.HttpResponseInterface
{
    /**
     * treatResult posts one of these per reply, always on the UI thread; a request that fails to
     * start in httpPost produces none of them.
     */
    public static interface JSONListener_changePassword
    {
        public void             changePasswordFailed();
        public void             changePasswordSucceed(String newPassword);
        public void             changePasswordFailedPasswordValidation();
        public void             sessionExpired();
    }

    private JSONListener_changePassword listener = null;

    /**
     * Kept from httpPost so that changePasswordSucceed can hand back the password that was sent. A
     * second httpPost before the first reply arrives overwrites it.
     */
    private String newPassword;



    public              JSONRequestor_changePassword()
    {
        super();
    }

    public void             httpPost(String oldPassword, String newPassword)
    {
        // Stored before the request starts, because the reply handler has only this field to
        // report the new password.
        this.newPassword = newPassword;
        AsyncHttpPost asyncHttpPost = new AsyncHttpPost(this, null, ApplicationContext.getContext());

        List<String> params = new ArrayList<String>();
        params.add(SettingsManager.webService);
        params.add(changePassword(oldPassword, newPassword).toString());
        try
        {
            // The list holds the endpoint first and the JSON body second. A failure to start is
            // only printed, so no listener callback follows it.
            asyncHttpPost.execute(params);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void         httpResult(final String result)
    {
        // Parsing and dispatch run off the calling thread; treatResult moves back to the UI thread
        // for every callback.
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
        JSONObject  jsonObject;

        try
        {
            // A reply that is not a JSON object, for example an empty string, is reported as a
            // plain failure.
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
                        listener.changePasswordFailed();
                }
            });
            return;
        }

        //First; check for the session expired token
        String tokenValue;
        tokenValue = jsonObject.optString("errorToken");
        String errorLogin = jsonObject.optString("errorLogin");
        // && binds tighter than ||, so a non-empty errorToken or a non-empty errorLogin is enough
        // on its own to report an expired session. Because this test runs first, a reply carrying
        // both errorToken and success still ends in sessionExpired.
        if (tokenValue != null && !tokenValue.isEmpty() || errorLogin != null && !errorLogin.isEmpty())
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
            //Second; check if the change password is completed
            String success = jsonObject.optString("success");

            // Only a non-empty "success" value counts; its content is never read.
            if (success != null && !success.isEmpty())
            {
                BaseActivity.getInstance().runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (listener != null)
                            listener.changePasswordSucceed(newPassword);
                    }
                });

            }
            else
            {
                //Now check if the change password is refused because the new password failed validation

                String errorNewPasswordValidation = jsonObject.optString("errorNewPasswordValidation");

                // A reply with neither success nor errorNewPasswordValidation, such as {}, falls
                // through to the generic failure below.
                if (errorNewPasswordValidation != null && !errorNewPasswordValidation.isEmpty())
                {
                    BaseActivity.getInstance().runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (listener != null)
                                listener.changePasswordFailedPasswordValidation();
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
                                listener.changePasswordFailed();
                        }
                    });
                }
            }
        }
    }

    public void         setListener(JSONListener_changePassword listener)
    {
        this.listener = listener;
    }




    /**
     * Builds the request body: the request name, the old and new passwords, then the shared
     * fields. Returns null if a put throws.
     */
    private JSONObject          changePassword(String oldPassword, String newPassword)
    {
        JSONObject  jsonObject = new JSONObject();
        try
        {
            jsonObject.put("request", "change_password");

            jsonObject.put("password", oldPassword);
            jsonObject.put("newpassword", newPassword);
        }
        catch (JSONException e)
        {
            return null;
        }

        // Added after the request-specific keys; what it adds is decided by JSONRequests.
        JSONRequests.putBasicInformationsInJSONObject(jsonObject);
        return jsonObject;
    }
}
