package com.galnefen.franchiseinsights.Classes;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Static helpers for the outreach endpoints: emails and text messages to a prospect. Each call
 * reports through outletssCallback exactly once, either with data or with false and null.
 */
public class OutletsClass {
    public interface outletssCallback extends ActivityClass.activityCallback {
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
        Config.post(context, "getemail", params, classCallback);
    }

    /**
     * Posts fbo_id and conversation_id to getemailchain for every email of one conversation.
     */
    public static void getEmailChain (final Context context, final String sessionID, final String fboID, final String conversationID, final outletssCallback classCallback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("fbo_id", fboID);
        params.put("conversation_id", conversationID);
        params.put("session_id", sessionID);
        Config.post(context, "getemailchain", params, classCallback);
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
        Config.post(context, "sendemail", params, classCallback);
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
        Config.post(context, "sendemailreply", params, classCallback);
    }

    /**
     * Posts user_account_id and prospect_id to gettexts for the text thread with the prospect.
     */
    public static void getTexts (final Context context, final String sessionID, final String userAccountID, final String prospectID, final outletssCallback classCallback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_account_id", userAccountID);
        params.put("prospect_id", prospectID);
        params.put("session_id", sessionID);
        Config.post(context, "gettexts", params, classCallback);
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
        Config.post(context, "sendtext", params, classCallback);
    }
}
