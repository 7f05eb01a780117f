package com.galnefen.franchiseinsights.Classes;

import android.content.Context;

import com.galnefen.franchiseinsights.Objects.Filters;
import com.galnefen.franchiseinsights.Objects.ProspectPost;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Static helpers for the prospect endpoints. Each call reports through prospectsCallback exactly
 * once, either with data or with false and null.
 */
public class Prospects {
    public interface prospectsCallback extends ActivityClass.activityCallback {
        /**
         * success false always comes with null data.
         */
        void perform(Boolean success, JSONObject data);
    }

    /**
     * Posts user_account_id and prospect_id to getphone for the prospect's phone numbers.
     */
    public static void getPhone (final Context context, final String sessionID, final String userAccountID, final String prospectID, final prospectsCallback classCallback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_account_id", userAccountID);
        params.put("prospect_id", prospectID);
        params.put("session_id", sessionID);
        Config.post(context, "getphone", params, classCallback);
    }

    /**
     * Posts user_account_id, fbo_id and site_id to getdash for the dashboard counts.
     */
    public static void getdash (final Context context, final String sessionID, final String userAccountID, final String fboID, final String siteID, final prospectsCallback classCallback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_account_id", userAccountID);
        params.put("fbo_id", fboID);
        params.put("site_id", siteID);
        params.put("session_id", sessionID);
        Config.post(context, "getdash", params, classCallback);
    }

    /**
     * Posts to archiveprospect, which archives an active prospect and unarchives an archived one.
     */
    public static void archiveProspect (final Context context, final String sessionID, final String userAccountID, final String prospectID, final String fboID, final prospectsCallback classCallback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_account_id", userAccountID);
        params.put("prospect_id", prospectID);
        params.put("fbo_id", fboID);
        params.put("session_id", sessionID);
        Config.post(context, "archiveprospect", params, classCallback);
    }

    /**
     * Posts the session to getprospectfilter for the timeframe choices of the filter panel.
     */
    public static void getProspectFilter (final Context context, final String sessionID, final prospectsCallback classCallback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("session_id", sessionID);
        Config.post(context, "getprospectfilter", params, classCallback);
    }

    /**
     * Builds a ProspectPost from the arguments and posts it to getprospects as a form body. The
     * filters travel as filters[active], filters[archive], filters[timeframe],
     * filters[state_code], filters[site_ids] and filters[page]; show_dnc is sent only once set.
     */
    public static void getProspects (final Context context, final String sessionID, final String userAccountID, final String sort, final String fboID, final Filters filters, final prospectsCallback classCallback) {
        ProspectPost prospectPost = new ProspectPost();
        prospectPost.setSession_id(sessionID);
        prospectPost.setUser_account_id(userAccountID);
        prospectPost.setFbo_id(fboID);
        prospectPost.setSort_by(sort);
        prospectPost.setFilters(filters);

        Map<String, String> params = new HashMap<String, String>();
        params.put("session_id", prospectPost.getSession_id());
        params.put("user_account_id", prospectPost.getUser_account_id());
        params.put("fbo_id", prospectPost.getFbo_id());
        params.put("sort_by", prospectPost.getSort_by());
        if (prospectPost.getShow_dnc() != null) {
            params.put("show_dnc", prospectPost.getShow_dnc());
        }
        Filters postFilters = prospectPost.getFilters();
        if (postFilters != null) {
            params.put("filters[active]", postFilters.getActive());
            params.put("filters[archive]", postFilters.getArchive());
            params.put("filters[timeframe]", postFilters.getTimeframe());
            params.put("filters[state_code]", postFilters.getState_code());
            params.put("filters[site_ids]", postFilters.getSite_ids());
            params.put("filters[page]", String.valueOf(postFilters.getPage()));
        }
        Config.post(context, "getprospects", params, classCallback);
    }

    /**
     * Posts prospect_id, user_account_id and fbo_id to getprospectsprofile for one prospect's
     * profile, history and notes.
     */
    public static void getProspectsProfile (final Context context, final String sessionID, final String prospectID, final String userAccountID, final String fboID, final prospectsCallback classCallback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("prospect_id", prospectID);
        params.put("user_account_id", userAccountID);
        params.put("fbo_id", fboID);
        params.put("session_id", sessionID);
        Config.post(context, "getprospectsprofile", params, classCallback);
    }

    /**
     * Posts a phone number to getdnc for its do-not-call status. This call takes no session.
     */
    public static void getDNC (final Context context, final String phone, final prospectsCallback classCallback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("phone", phone);
        Config.post(context, "getdnc", params, classCallback);
    }

    /**
     * Posts a new note for the prospect to addnote.
     */
    public static void addNote (final Context context, final String sessionID, final String userAccountID, final String prospectID, final String note, final prospectsCallback classCallback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_account_id", userAccountID);
        params.put("prospect_id", prospectID);
        params.put("note", note);
        params.put("session_id", sessionID);
        Config.post(context, "addnote", params, classCallback);
    }
}
