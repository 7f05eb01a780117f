/*
 * Gathers device, network and caller-supplied location data and posts it as one form request. It
 * also turns GPS coordinates into fixed-format strings and wipes the app cache recursively.
 * getDigitalEnvoyData first waits for Config to deliver the external IP address. Inside that
 * callback it reads the remaining device and network values and hands them to a Volley request,
 * whose reply reaches the caller as raw text. getLat and getLong each create their own GPSTracker,
 * and deleteCache walks the cache directory through deleteDir.
 */
package com.galnefen.franchiseinsights.Classes;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class IPFinder {
    /**
     * On success this gets the raw server text; on failure it gets "Error: " followed by the
     * Volley message. Callers must therefore test the flag before treating the text as data.
     */
    public interface DigitalEnvoyAPICallback {
        void perform(Boolean success, String response);
    }

    public static void getDigitalEnvoyData (final Context mContext, final String _email, final String _zipcode, final String _address, final String _city, final String _state, final String _country, final String _latitude, final String _longitude, final DigitalEnvoyAPICallback callback) {
        // Everything else happens inside this callback because the external IP it delivers is one
        // of the fields, so the request is never sent if this callback does not fire.
        Config.getExternalIPAddress (new Config.RetrieveOnlineStatusTask.AsyncResponse() {
            @Override
            public void processFinish(String output) {
                RequestQueue MyRequestQueue;
                // These values are read once, when the IP arrives. They are captured as finals so
                // the anonymous request below can read them later in getParams.
                final String android_id = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
                final String device_type = Build.MODEL;
                final String version = Build.VERSION.RELEASE;
                // device_name and isTablet come from two separate isTablet calls that make the
                // same check. One gives a label and the other gives "true" or "false".
                final String device_name = (Config.isTablet(mContext) ? "androidTablet" : "androidPhone");
                final String isTablet = String.valueOf(Config.isTablet(mContext));
                final String res = Config.getDeviceResolution(mContext);
                final String source = "android";
                final String external_ip_address = output;
                final String cell_ip_address = Config.getCellIPAddress();
                final String cell_broadcast_address = Config.getBroadcastAddress(mContext);
                final String wifi_ip_address = Config.getWiFiIPAddress(mContext);
                // This is the same call as cell_broadcast_address, so both fields carry the same
                // value.
                final String wifi_broadcast_address = Config.getBroadcastAddress(mContext);
                final String wifi_router_address = Config.getWiFiRouterAddress(mContext);
                final String wifi_connected = String.valueOf(Config.isWiFiConnected(mContext));
                final String cell_network_connected = String.valueOf(Config.isCellConnected(mContext));
                final String email = _email;
                final String user_address = _address;
                final String user_city = _city;
                final String user_state = _state;
                final String user_country = _country;
                final String user_zip = _zipcode;
                final String latitude = _latitude;
                final String longitude = _longitude;
                final String connection_type = Config.getNetworkType(mContext);
                final String ssid = Config.getSSID(mContext);

                // Unlike ActivityClass, this reply is not parsed, so any 2xx body counts as
                // success, even an empty one.
                StringRequest MyStringRequest = new StringRequest(Request.Method.POST, Config.API + "device_ip_dataservices.php",
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                callback.perform(true, response);
                            }
                        }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        callback.perform(false, "Error: " + error.getMessage());

                    }

                }){
                    @Override
                    protected Map<String, String> getParams() {
                        // Holds twenty-five form fields, all taken from the finals above; the
                        // caller's arguments are forwarded as given.
                        Map<String, String> params = new HashMap<String, String>();

                        params.put("udid", android_id);
                        params.put("device_type", device_type);
                        params.put("device_name", device_name);
                        params.put("isTablet", isTablet);
                        params.put("resolution", res);
                        params.put("source", source);
                        params.put("version", version);
                        params.put("external_ip_address", external_ip_address);
                        params.put("cell_ip_address", cell_ip_address);
                        params.put("cell_broadcast_address", cell_broadcast_address);
                        params.put("wifi_ip_address", wifi_ip_address);
                        params.put("wifi_broadcast_address", wifi_broadcast_address);
                        params.put("wifi_router_address", wifi_router_address);
                        params.put("wifi_connected", wifi_connected);
                        params.put("cell_network_connected", cell_network_connected);
                        params.put("email", email);
                        params.put("user_address", user_address);
                        params.put("user_city", user_city);
                        params.put("user_state", user_state);
                        params.put("user_country", user_country);
                        params.put("user_zip", user_zip);
                        params.put("latitude", latitude);
                        params.put("longitude", longitude);
                        params.put("connection_type", connection_type);
                        params.put("ssid", ssid);

                        return params;
                    }


                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("Content-Type", "application/x-www-form-urlencoded");
                        return params;
                    }

                };
                // Each request gets its own queue, which its finish listener stops once the
                // request has finished.
                MyRequestQueue = Volley.newRequestQueue(mContext);
                MyRequestQueue.addRequestFinishedListener(request -> MyRequestQueue.stop());
                MyRequestQueue.add(MyStringRequest);
            }
        });
    }

    /**
     * Falls back to 0.0 when GPSTracker reports that no location is available, so "0.000000" can
     * mean either no fix or a real zero.
     */
    public String getLat (Activity activity) {
        double latitude = 0.0;
        // create class object
        GPSTracker gps = new GPSTracker(activity);

        // check if GPS enabled
        if(gps.canGetLocation()){

            latitude = gps.getLatitude();
        }

        // Six decimals with half-even rounding and a point in every locale, e.g. 40.7127753 gives
        // "40.712775".
        return String.valueOf(new DecimalFormat("0.000000", new DecimalFormatSymbols(Locale.US)).format(latitude));
    }

    /**
     * Same rules as getLat: 0.0 without a fix, six decimals and a point as the separator.
     */
    public String getLong (Activity activity) {
        double longitude = 0.0;
        // create class object
        GPSTracker gps = new GPSTracker(activity);

        // check if GPS enabled
        if(gps.canGetLocation()){

            longitude = gps.getLongitude();
        }

        return String.valueOf(new DecimalFormat("0.000000", new DecimalFormatSymbols(Locale.US)).format(longitude));
    }

    /**
     * Any exception, such as one from a directory listing that fails, is swallowed, so the caller
     * gets no sign of a partial wipe. The cache directory itself is removed along with its
     * contents.
     */
    public static void deleteCache(Context mContext) {
        try {
            File dir = mContext.getCacheDir();
            deleteDir(dir);
        } catch (Exception e) {}
    }

    /**
     * Deletes depth first because File.delete removes only empty directories: for cache/a/b.txt it
     * deletes b.txt, then a, then cache. It returns false for null or a missing path and stops at
     * the first child that cannot be deleted, leaving the rest in place.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            // list() returns null if the directory cannot be read, which makes the loop throw;
            // deleteCache catches that.
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            // Succeeds only if every child above was removed, since a non-empty directory cannot
            // be deleted.
            return dir.delete();
        } else if(dir!= null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }
}
