package com.galnefen.franchiseinsights.Classes;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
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
 * Minimum-version check. Reports through VersionClassCallback exactly once, with data or with
 * false and null.
 */
public class Version {
    public interface VersionClassCallback {
        void perform(Boolean success, JSONObject data);
    }

    /**
     * Posts the installed version name and code with platform "android" to getversion. The server
     * answers {"results":{"status":"success"|"failed"}}, "failed" meaning the app is too old.
     */
    public static void getVersion (final Context context, final VersionClassCallback classCallback) {
        RequestQueue MyRequestQueue;

        String versionName = "";
        int versionCode = 0;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (info.versionName != null) {
                versionName = info.versionName;
            }
            // versionCode rather than getLongVersionCode, which needs API 28 (minSdk is 23).
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        final String version = versionName;
        final String version_code = String.valueOf(versionCode);

        Log.i("test", "versionURL=" + Config.API + "getversion version=" + version + "/" + version_code);

        StringRequest MyStringRequest = new StringRequest(Request.Method.POST, Config.API + "getversion",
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
                params.put("version", version);
                params.put("version_code", version_code);
                params.put("platform", "android");

                return params;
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
