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
 * Static helpers for the sign-in endpoints, which take no session. Each call reports through
 * LoginCallback exactly once, either with data or with false and null.
 */
public class Login {
    public interface LoginCallback {
        void perform(Boolean success, JSONObject data);
    }

    /**
     * Posts the invitation code to sendverification.
     */
    public static void sendVerification (final Context context, final String invitationCode, final LoginCallback classCallback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("invitation_code", invitationCode);
        post(context, "sendverification", params, classCallback);
    }

    /**
     * Posts the invited user's username (their email) and chosen password to accountcreate.
     */
    public static void accountCreate (final Context context, final String userName, final String password, final LoginCallback classCallback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("username", userName);
        params.put("password", password);
        post(context, "accountcreate", params, classCallback);
    }

    /**
     * Posts an email to resendcode, which sends a new verification code to it.
     */
    public static void resendCode (final Context context, final String email, final LoginCallback classCallback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("email", email);
        post(context, "resendcode", params, classCallback);
    }

    /**
     * Posts the credentials, the push token and the device type ("tablet" or "phone") to login.
     * The token is null until Firebase has delivered one; it is then sent as "".
     */
    public static void login (final Context context, final String userName, final String password, final String token, final String deviceType, final LoginCallback classCallback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("username", userName);
        params.put("password", password);
        params.put("token", token);
        params.put("device_type", deviceType);
        post(context, "login", params, classCallback);
    }

    /**
     * Form POST of params to Config.API + endpoint. A null value is sent as "", since Volley
     * cannot encode null. Volley delivers the callback on the main thread.
     */
    private static void post (final Context context, final String endpoint, final Map<String, String> params, final LoginCallback classCallback) {
        RequestQueue MyRequestQueue;

        final Map<String, String> body = new HashMap<String, String>();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            body.put(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
        }

        // Only the URL is logged; the body holds passwords
        Log.i("test", "loginURL=" + Config.API + endpoint);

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
        MyRequestQueue = Volley.newRequestQueue(context);
        MyRequestQueue.add(MyStringRequest);
    }
}
