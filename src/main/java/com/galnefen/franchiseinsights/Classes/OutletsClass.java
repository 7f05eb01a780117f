package com.galnefen.franchiseinsights.Classes;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers for the outreach endpoints: emails and text messages to a prospect. Each call
 * reports through outletssCallback exactly once, either with data or with false and null.
 */
public class OutletsClass {
    public interface outletssCallback {
        /**
         * success false always comes with null data.
         */
        void perform(Boolean success, JSONObject data);
    }

    /**
     * Posts fbo_id and prospect_id to getemail for the prospect's email conversations.
     */
    public static void getEmail (final Context context, final String sessionID, final String fboID, final String prospectID, final outletssCallback classCallback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("fbo_id", fboID);
        params.put("prospect_id", prospectID);
        params.put("session_id", sessionID);
        post(context, "getemail", params, classCallback);
    }

    /**
     * Posts fbo_id and conversation_id to getemailchain for every email of one conversation.
     */
    public static void getEmailChain (final Context context, final String sessionID, final String fboID, final String conversationID, final outletssCallback classCallback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("fbo_id", fboID);
        params.put("conversation_id", conversationID);
        params.put("session_id", sessionID);
        post(context, "getemailchain", params, classCallback);
    }

    /**
     * Posts a new email to the prospect to sendemail.
     */
    public static void sendEmail (final Context context, final String sessionID, final String userAccountID, final String prospectID, final String fboID, final String body, final String subject, final String siteID, final outletssCallback classCallback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_account_id", userAccountID);
        params.put("prospect_id", prospectID);
        params.put("fbo_id", fboID);
        params.put("body", body);
        params.put("subject", subject);
        params.put("site_id", siteID);
        params.put("session_id", sessionID);
        post(context, "sendemail", params, classCallback);
    }

    /**
     * Posts a reply within an email chain to sendemailreply. chainID is null until the chain has
     * loaded, and is then sent as "".
     */
    public static void sendEmailReply (final Context context, final String sessionID, final String prospectID, final String message, final String subject, final String chainID, final outletssCallback classCallback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("prospect_id", prospectID);
        params.put("message", message);
        params.put("subject", subject);
        params.put("chain_id", chainID);
        params.put("session_id", sessionID);
        post(context, "sendemailreply", params, classCallback);
    }

    /**
     * Posts user_account_id and prospect_id to gettexts for the text thread with the prospect.
     */
    public static void getTexts (final Context context, final String sessionID, final String userAccountID, final String prospectID, final outletssCallback classCallback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_account_id", userAccountID);
        params.put("prospect_id", prospectID);
        params.put("session_id", sessionID);
        post(context, "gettexts", params, classCallback);
    }

    /**
     * Posts a text from the franchise's Twilio number to the prospect's phone to sendtext.
     */
    public static void sendText (final Context context, final String sessionID, final String userAccountID, final String prospectPhone, final String twilioNum, final String body, final String prospectID, final outletssCallback classCallback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_account_id", userAccountID);
        params.put("prospect_phone", prospectPhone);
        params.put("twilio_phone_number", twilioNum);
        params.put("body", body);
        params.put("prospect_id", prospectID);
        params.put("session_id", sessionID);
        post(context, "sendtext", params, classCallback);
    }

    /**
     * Form POST of params to Config.API + endpoint. A null value is sent as "", since Volley
     * cannot encode null. Volley delivers the callback on the main thread.
     */
    private static void post (final Context context, final String endpoint, final Map<String, String> params, final outletssCallback classCallback) {
        RequestQueue MyRequestQueue;

        final Map<String, String> body = new HashMap<String, String>();
        // Only used for logging; the session ID is kept out of it
        final JSONObject mObject = new JSONObject();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            body.put(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            if (!entry.getKey().equals("session_id")) {
                try {
                    mObject.put(entry.getKey(), entry.getValue());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        Log.i("test", "outletsURL=" + Config.API + endpoint + mObject.toString());

        StringRequest MyStringRequest = new StringRequest(Request.Method.POST, Config.API + endpoint,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject json = new JSONObject(response);
                            classCallback.perform (true, json);

                        } catch (JSONException e) {
                            e.printStackTrace();
                            classCallback.perform (false, null);
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.e("Error: " + error.getMessage());
                classCallback.perform (false, null);
            }

        }){
            @Override
            protected Map<String, String> getParams() {
                return body;
            }


            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }

        };
        // A new queue per call. The request still completes after this method returns.
        MyRequestQueue = Volley.newRequestQueue(context);
        MyRequestQueue.add(MyStringRequest);
    }
}
