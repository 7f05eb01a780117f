/*
 * Groups a set of history ids with the user account, fbo and session ids, all as strings.
 */
package com.galnefen.franchiseinsights.Objects;

public class HistoryPost {
    /**
     * The getter and setter are named history but read and write history_ids; the array is stored
     * by reference, so later changes the caller makes to it show through.
     */
    public String[] getHistory() {
        return history_ids;
    }

    public void setHistory(String[] history) {
        this.history_ids = history;
    }

    String[] history_ids;
    String user_account_id,fbo_id,session_id;

    public String getUser_account_id() {
        return user_account_id;
    }

    public void setUser_account_id(String user_account_id) {
        this.user_account_id = user_account_id;
    }

    public String getFbo_id() {
        return fbo_id;
    }

    public void setFbo_id(String fbo_id) {
        this.fbo_id = fbo_id;
    }

    public String getSession_id() {
        return session_id;
    }

    public void setSession_id(String session_id) {
        this.session_id = session_id;
    }
}
