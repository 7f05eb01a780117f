/*
 * Wraps three POST endpoints of the app's API and reports each outcome through the shared
 * activityCallback as a success flag plus a parsed JSON object or null. getActivities and
 * gethistory use Volley: each builds a StringRequest whose form fields come from getParams, runs
 * it on its own queue and parses the body in the listener. archiveHistory uses Retrofit with the
 * ApiService interface against the second base URL, Config.API2. All three return at once, and
 * results arrive later through the callback.
 */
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

import java.io.IOException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public class ActivityClass {
    /**
     * Receives every result of this class. success is false with null data on a transport error
     * or, for the Volley calls, on a body that is not a JSON object.
     */
    public interface activityCallback {
        void perform(Boolean success, JSONObject data);
    }

    /**
     * Posts the account and FBO IDs with the session ID to the useractivity endpoint. The callback
     * never runs before this method returns, since the request runs on Volley's own threads.
     */
    public static void getActivities (final Context context, final String sessionID, final String userAccountID, final String fboID, final activityCallback classCallback) {
        RequestQueue MyRequestQueue;

        // Only used for logging; the session ID is kept out of it
        final JSONObject mObject = new JSONObject();
        try {
            mObject.put("user_account_id", userAccountID);
            mObject.put("fbo_id", fboID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // No request is made to this string: the JSON text is appended to the endpoint only for
        // the log line below, giving something like
        // useractivity{"user_account_id":"7","fbo_id":"3"}.
        String validateLeadURL = Config.API + "useractivity"+mObject.toString();
        Log.i("test", "validateLeadURL="+validateLeadURL);


        // Volley sends non-2xx statuses and timeouts to the error listener, so onResponse only
        // sees successful bodies. Those bodies must parse as a JSON object; a JSON array or plain
        // text ends up in the catch.
        StringRequest MyStringRequest = new StringRequest(Request.Method.POST, Config.API + "useractivity",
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
                // Volley calls this when it encodes the request body, so it reads the final
                // arguments captured at call time.
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_account_id", userAccountID);
                params.put("fbo_id", fboID);
                params.put("session_id", sessionID);

                return params;
            }


            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // Declares the body type explicitly; the params above are sent in that encoding.
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }

        };
        // A new queue per call, stopped once its request has finished. The request still
        // completes after this method returns.
        MyRequestQueue = Volley.newRequestQueue(context);
        MyRequestQueue.addRequestFinishedListener(request -> MyRequestQueue.stop());
        MyRequestQueue.add(MyStringRequest);
    }

    /**
     * Follows the same flow as getActivities, but posts type and history_id to gethistory and
     * passes the JSON reply to the callback unchanged.
     */
    public static void gethistory (final Context context, final String sessionID, final String type, final String historyID, final activityCallback classCallback) {
        RequestQueue MyRequestQueue;

        // Only used for logging; the session ID is kept out of it
        final JSONObject mObject = new JSONObject();
        try {
            mObject.put("type", type);
            mObject.put("history_id", historyID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String validateLeadURL = Config.API + "gethistory"+mObject.toString();
        Log.i("test", "validateLeadURL="+validateLeadURL);


        StringRequest MyStringRequest = new StringRequest(Request.Method.POST, Config.API + "gethistory",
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
                Map<String, String> params = new HashMap<String, String>();
                params.put("type", type);
                params.put("history_id", historyID);
                params.put("session_id", sessionID);

                return params;
            }


            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }

        };
        // As in getActivities, the finish listener stops this fresh queue once its single request
        // completes.
        MyRequestQueue = Volley.newRequestQueue(context);
        MyRequestQueue.addRequestFinishedListener(request -> MyRequestQueue.stop());
        MyRequestQueue.add(MyStringRequest);
    }



    /**
     * Builds a new Retrofit client on each call and posts the history IDs to updatehistory. The
     * callback runs exactly once, from either onResponse or onFailure.
     */
    public static void archiveHistory (final Context context, final String sessionID, final String userAccountID, final ArrayList<String> historyIDs, final activityCallback classCallback) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Config.API2)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        final ApiService apiService = retrofit.create(ApiService.class);
        // Retrofit expands an iterable @Field into one field per element, so a list of "12" and
        // "15" is sent as history_ids[] twice, once with each value.
        Call<ResponseBody> call = apiService.updateHistory(sessionID, userAccountID, historyIDs);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                // Any HTTP response counts as success here, including error statuses, for which
                // body() is null and so is the data; the body is read as a JSON object.
                JSONObject json = null;
                if (response.body() != null) {
                    try {
                        // string() reads and closes the body, so it can be taken only once. A read
                        // error or JSON that is not an object leaves json null while the flag
                        // stays true.
                        json = new JSONObject(response.body().string());
                    } catch (IOException | JSONException e) {
                        e.printStackTrace();
                    }
                }
                classCallback.perform (true, json);

            }
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // This is reached on network errors or when the request or response cannot be
                // processed, not on HTTP error statuses.
                classCallback.perform (false, null);
            }
        });
    }

    public interface ApiService {
        @FormUrlEncoded
        @POST("updatehistory")
        Call<ResponseBody> updateHistory(
                @Field("session_id") String session_id,
                @Field("user_account_id") String user_account_id,
                @Field("history_ids[]") ArrayList<String> payloadData
        );
    }
}
