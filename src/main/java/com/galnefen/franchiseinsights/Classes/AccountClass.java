package com.galnefen.franchiseinsights.Classes;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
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
 * Static helpers for the account, settings and notification endpoints. Each call reports through
 * accountCallback exactly once, either with data or with false and null.
 */
public class AccountClass {
    public interface accountCallback {
        /**
         * success false always comes with null data.
         */
        void perform(Boolean success, JSONObject data);
    }

    /**
     * Posts the stored session to getdisclaimer for the dashboard's disclaimer text and button.
     */
    public static void getDisclaimer (final Context context, final accountCallback classCallback) {
        post(context, "getdisclaimer", storedSession(context), classCallback);
    }

    /**
     * Posts the stored session to getnotifications for the unread notifications.
     */
    public static void getNotifications (final Context context, final accountCallback classCallback) {
        post(context, "getnotifications", storedSession(context), classCallback);
    }

    /**
     * Posts notification_id with the stored session to updatenotification, which marks it read.
     */
    public static void updateNotification (final Context context, final String notificationID, final accountCallback classCallback) {
        Map<String, String> params = storedSession(context);
        params.put("notification_id", notificationID);
        post(context, "updatenotification", params, classCallback);
    }

    /**
     * Posts the notifications switch as notifications "true" or "false" with the stored session to
     * updatenotificationstatus.
     */
    public static void updateNotificationStatus (final Context context, final boolean notificationsOn, final accountCallback classCallback) {
        Map<String, String> params = storedSession(context);
        params.put("notifications", String.valueOf(notificationsOn));
        post(context, "updatenotificationstatus", params, classCallback);
    }

    /**
     * Posts user_account_id, site_id and fbo_id to getcap for the franchise's current lead cap.
     */
    public static void getCap (final Context context, final String sessionID, final String userAccountID, final String siteID, final String fboID, final accountCallback classCallback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_account_id", userAccountID);
        params.put("site_id", siteID);
        params.put("fbo_id", fboID);
        params.put("session_id", sessionID);
        post(context, "getcap", params, classCallback);
    }

    /**
     * Posts a requested new cap to setcap.
     */
    public static void setCap (final Context context, final String sessionID, final String fboID, final String siteID, final String cap, final String userAccountID, final accountCallback classCallback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("fbo_id", fboID);
        params.put("site_id", siteID);
        params.put("cap", cap);
        params.put("user_account_id", userAccountID);
        params.put("session_id", sessionID);
        post(context, "setcap", params, classCallback);
    }

    /**
     * Posts user_account_id, fbo_id and site_id to getaccount for the user's franchises.
     */
    public static void getAccount (final Context context, final String sessionID, final String userAccountID, final String fboID, final String siteID, final accountCallback classCallback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_account_id", userAccountID);
        params.put("fbo_id", fboID);
        params.put("site_id", siteID);
        params.put("session_id", sessionID);
        post(context, "getaccount", params, classCallback);
    }

    /**
     * Posts the chosen states to setavailability. stateCodes is sent as given, e.g. "[CA, TX]".
     */
    public static void setAvailability (final Context context, final String sessionID, final String fboID, final String stateCodes, final String siteID, final accountCallback classCallback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("fbo_id", fboID);
        params.put("state_codes", stateCodes);
        params.put("site_id", siteID);
        params.put("session_id", sessionID);
        post(context, "setavailability", params, classCallback);
    }

    /**
     * Posts user_account_id, site_id and fbo_id to getavailability for all states and the ones the
     * franchise takes leads from.
     */
    public static void getAvailability (final Context context, final String sessionID, final String userAccountID, final String siteID, final String fboID, final accountCallback classCallback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_account_id", userAccountID);
        params.put("site_id", siteID);
        params.put("fbo_id", fboID);
        params.put("session_id", sessionID);
        post(context, "getavailability", params, classCallback);
    }

    /**
     * Posts a phone number for the user's account to addphone.
     */
    public static void addPhone (final Context context, final String sessionID, final String userAccountID, final String phone, final accountCallback classCallback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_account_id", userAccountID);
        params.put("phone", phone);
        params.put("session_id", sessionID);
        post(context, "addphone", params, classCallback);
    }

    /**
     * session_id and user_account_id as LoginActivity stored them ("sessionID", "userAccountID"),
     * for the calls whose callers pass no session.
     */
    private static Map<String, String> storedSession (final Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Map<String, String> params = new HashMap<String, String>();
        params.put("session_id", prefs.getString("sessionID", ""));
        params.put("user_account_id", prefs.getString("userAccountID", ""));
        return params;
    }

    /**
     * Form POST of params to Config.API + endpoint. A null value is sent as "", since Volley
     * cannot encode null. Volley delivers the callback on the main thread.
     */
    private static void post (final Context context, final String endpoint, final Map<String, String> params, final accountCallback classCallback) {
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
        Log.i("test", "accountURL=" + Config.API + endpoint + mObject.toString());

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
