/*
 * Mutable holder for the values of a prospect request, each read and written through a matching
 * getter and setter with no checks, defaults or derived values, so every field stays null until
 * set.
 */
package com.galnefen.franchiseinsights.Objects;

public class ProspectPost {

    /**
     * Fields have package access, so other classes in this package can read or write them directly
     * without going through the setters.
     */
    String user_account_id;
    String fbo_id;
    Filters filters;
    String session_id;
    String sort_by;
    String show_dnc;

    public String getShow_dnc() {
        return show_dnc;
    }

    public void setShow_dnc(String show_dnc) {
        this.show_dnc = show_dnc;
    }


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

    public Filters getFilters() {
        return filters;
    }

    public void setFilters(Filters filters) {
        this.filters = filters;
    }

    public String getSession_id() {
        return session_id;
    }

    public void setSession_id(String session_id) {
        this.session_id = session_id;
    }

    public String getSort_by() {
        return sort_by;
    }

    public void setSort_by(String sort_by) {
        this.sort_by = sort_by;
    }
}
