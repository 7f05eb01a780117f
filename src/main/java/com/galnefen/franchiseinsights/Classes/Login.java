package com.galnefen.franchiseinsights.Classes;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Static helpers for the sign-in endpoints, which take no session. Each call reports through
 * LoginCallback exactly once, either with data or with false and null.
 */
public class Login {
    public interface LoginCallback extends ActivityClass.activityCallback {
        void perform(Boolean success, JSONObject data);
    }

    /**
     * Posts the invitation code to sendverification.
     */
    public static void sendVerification (final Context context, final String invitationCode, final LoginCallback classCallback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("invitation_code", invitationCode);
        Config.post(context, "sendverification", params, classCallback);
    }

    /**
     * Posts the invited user's username (their email) and chosen password to accountcreate.
     */
    public static void accountCreate (final Context context, final String userName, final String password, final LoginCallback classCallback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("username", userName);
        params.put("password", password);
        Config.post(context, "accountcreate", params, classCallback);
    }

    /**
     * Posts an email to resendcode, which sends a new verification code to it.
     */
    public static void resendCode (final Context context, final String email, final LoginCallback classCallback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("email", email);
        Config.post(context, "resendcode", params, classCallback);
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
        Config.post(context, "login", params, classCallback);
    }
}
