package com.galnefen.franchiseinsights.Classes;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * App-wide settings and device/network lookups. Every String lookup answers "" rather than null,
 * because the values go straight into Volley form bodies, which cannot encode null.
 */
public class Config {

    /**
     * Store page opened by the update button of the version check.
     */
    public static final String STORE_URL = "https://play.google.com/store/apps/details?id=com.galnefen.franchiseinsights";

    /**
     * API base URLs, e.g. API + "getdash". Read from system properties so a run can point them at
     * another host; not literal constants, so javac does not copy them into callers.
     */
    public static final String API = System.getProperty("franchiseinsights.api", "https://app.vendor.example/api/");
    public static final String API2 = System.getProperty("franchiseinsights.api2", "https://api2.vendor.example/api/");

    /**
     * Asks the IP-echo endpoint (API + "ip", a plain-text answer) for the device's external
     * address off the main thread and hands it to processFinish on the main thread.
     */
    public static class RetrieveOnlineStatusTask extends AsyncTask<Void, Void, String> {
        public interface AsyncResponse {
            void processFinish(String output);
        }

        public AsyncResponse delegate;

        public RetrieveOnlineStatusTask(AsyncResponse delegate) {
            this.delegate = delegate;
        }

        /**
         * Any failure (no network, HTTP error, timeout) answers "".
         */
        @Override
        protected String doInBackground(Void... voids) {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(API + "ip").openConnection();
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return "";
                }
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                String line = reader.readLine();
                reader.close();
                return line == null ? "" : line.trim();
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        @Override
        protected void onPostExecute(String result) {
            delegate.processFinish(result);
        }
    }

    public static void getExternalIPAddress(RetrieveOnlineStatusTask.AsyncResponse response) {
        new RetrieveOnlineStatusTask(response).execute();
    }

    /**
     * Same rule as LoginActivity.isTablet: a screen diagonal of at least 6.6 inches.
     */
    public static boolean isTablet(Context context) {
        try {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            float screenWidth = dm.widthPixels / dm.xdpi;
            float screenHeight = dm.heightPixels / dm.ydpi;
            double size = Math.sqrt(Math.pow(screenWidth, 2) + Math.pow(screenHeight, 2));
            return size >= 6.6;
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Width by height in pixels, e.g. "1080x1920".
     */
    public static String getDeviceResolution(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels + "x" + dm.heightPixels;
    }

    /**
     * First IPv4 address of an interface that is up, not loopback and not Wi-Fi (wlan*), or "".
     */
    public static String getCellIPAddress() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            if (interfaces == null) {
                return "";
            }
            for (NetworkInterface networkInterface : Collections.list(interfaces)) {
                if (!networkInterface.isUp() || networkInterface.isLoopback() || networkInterface.getName().startsWith("wlan")) {
                    continue;
                }
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Broadcast address of the Wi-Fi network from its DHCP lease, or "" without one.
     */
    public static String getBroadcastAddress(Context context) {
        DhcpInfo dhcp = getDhcpInfo(context);
        if (dhcp == null || dhcp.ipAddress == 0) {
            return "";
        }
        return intToIp((dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask);
    }

    public static String getWiFiIPAddress(Context context) {
        WifiInfo info = getWifiInfo(context);
        if (info == null || info.getIpAddress() == 0) {
            return "";
        }
        return intToIp(info.getIpAddress());
    }

    /**
     * Gateway of the Wi-Fi network from its DHCP lease, or "".
     */
    public static String getWiFiRouterAddress(Context context) {
        DhcpInfo dhcp = getDhcpInfo(context);
        if (dhcp == null || dhcp.gateway == 0) {
            return "";
        }
        return intToIp(dhcp.gateway);
    }

    public static boolean isWiFiConnected(Context context) {
        return isConnected(context, ConnectivityManager.TYPE_WIFI);
    }

    public static boolean isCellConnected(Context context) {
        return isConnected(context, ConnectivityManager.TYPE_MOBILE);
    }

    /**
     * Type name of the active network ("WIFI", "MOBILE", ...), or "" when none is active.
     */
    public static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || info.getTypeName() == null) {
            return "";
        }
        return info.getTypeName();
    }

    /**
     * SSID without its quotes, or "" when Wi-Fi reports none.
     */
    public static String getSSID(Context context) {
        WifiInfo info = getWifiInfo(context);
        if (info == null || info.getSSID() == null) {
            return "";
        }
        String ssid = info.getSSID();
        if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    private static boolean isConnected(Context context, int type) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getNetworkInfo(type);
        return info != null && info.isConnected();
    }

    private static WifiInfo getWifiInfo(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager == null ? null : wifiManager.getConnectionInfo();
    }

    private static DhcpInfo getDhcpInfo(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager == null ? null : wifiManager.getDhcpInfo();
    }

    /**
     * WifiManager gives addresses as ints in network byte order read little-endian, so the first
     * octet is the lowest byte.
     */
    private static String intToIp(int ip) {
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
    }

    /**
     * Form POST of params to API + endpoint, in ActivityClass's way: the answer parsed as a JSON
     * object reaches the callback, anything else (false, null). A null value is sent as "", since
     * Volley cannot encode null. Volley delivers the callback on the main thread.
     */
    public static void post (final Context context, final String endpoint, final Map<String, String> params, final ActivityClass.activityCallback classCallback) {
        RequestQueue MyRequestQueue;

        final Map<String, String> body = new HashMap<String, String>();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            body.put(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
        }
        // Only the URL is logged; bodies hold sessions and passwords
        Log.i("test", "URL=" + API + endpoint);

        StringRequest MyStringRequest = new StringRequest(Request.Method.POST, API + endpoint,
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
        // A new queue per call, stopped once its request has finished. The request still
        // completes after this method returns.
        MyRequestQueue = Volley.newRequestQueue(context);
        MyRequestQueue.addRequestFinishedListener(request -> MyRequestQueue.stop());
        MyRequestQueue.add(MyStringRequest);
    }
}
