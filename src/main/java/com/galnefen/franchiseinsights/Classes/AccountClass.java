package com.galnefen.franchiseinsights.Classes;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Static helpers for the account, settings and notification endpoints. Each call reports through
 * accountCallback exactly once, either with data or with false and null.
 */
public class AccountClass {
    public interface accountCallback extends ActivityClass.activityCallback {
        /**
         * success false always comes with null data.
         */
        void perform(Boolean success, JSONObject data);
    }

    /**
     * Posts the stored session to getdisclaimer for the dashboard's disclaimer text and button.
     */
    public static void getDisclaimer (final Context context, final accountCallback classCallback) {
        Config.post(context, "getdisclaimer", storedSession(context), classCallback);
    }

    /**
     * Posts the stored session to getnotifications for the unread notifications.
     */
    public static void getNotifications (final Context context, final accountCallback classCallback) {
        Config.post(context, "getnotifications", storedSession(context), classCallback);
    }

    /**
     * Posts notification_id with the stored session to updatenotification, which marks it read.
     */
    public static void updateNotification (final Context context, final String notificationID, final accountCallback classCallback) {
        Map<String, String> params = storedSession(context);
        params.put("notification_id", notificationID);
        Config.post(context, "updatenotification", params, classCallback);
    }

    /**
     * Posts the notifications switch as notifications "true" or "false" with the stored session to
     * updatenotificationstatus.
     */
    public static void updateNotificationStatus (final Context context, final boolean notificationsOn, final accountCallback classCallback) {
        Map<String, String> params = storedSession(context);
        params.put("notifications", String.valueOf(notificationsOn));
        Config.post(context, "updatenotificationstatus", params, classCallback);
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
        Config.post(context, "getcap", params, classCallback);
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
        Config.post(context, "setcap", params, classCallback);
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
        Config.post(context, "getaccount", params, classCallback);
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
        Config.post(context, "setavailability", params, classCallback);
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
        Config.post(context, "getavailability", params, classCallback);
    }

    /**
     * Posts a phone number for the user's account to addphone.
     */
    public static void addPhone (final Context context, final String sessionID, final String userAccountID, final String phone, final accountCallback classCallback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_account_id", userAccountID);
        params.put("phone", phone);
        params.put("session_id", sessionID);
        Config.post(context, "addphone", params, classCallback);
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
}
